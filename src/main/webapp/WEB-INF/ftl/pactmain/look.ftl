<@m.page title="pactMain">
<p>${(customer.name)!} ${(partner.name)!}</p>
<@m.grid rows=[master] cols=["pactNo","pactName","applyerId","signDate","startDate","endDate","pactState","salesTarget","creditQuota","signPlace","address","bankName","account"]/>
<#list 1..6 as i><p>${["pactMbo","pactResourc","pactChannel","pactActivit","pactExpense","pactBrand"][i-1]}: ${.vars["RowGridData" + i]!}</p></#list>
<a href="list.do">&lt;</a>
</@m.page>
