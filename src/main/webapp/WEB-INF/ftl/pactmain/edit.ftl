<@m.page title="pactMain">
<p>${(customer.name)!} ${(partner.name)!}</p>
<#-- Every form posts the whole contract, which each handler validates. -->
<#assign fields=["id","supplierId","pactNo","pactName","applyerId","signDate","signPlace","startDate","endDate","bankName","account","address","salesTarget","creditQuota","settleRate","brandDevRate","foundationRate","overtopMoneyQuota","returnsFreeQuota","cusType","copModel","scale","freeScale"]>
<@m.form action="edit.do" fields=fields obj=master json=true submit="保存"><@scales master/><#list ["pactMbo","pactResourc","pactChannel","pactActivit","pactExpense","pactBrand"] as l><p>${l} <textarea name="${l}" rows="2" cols="80">${.vars["RowGridData" + (l?index + 1)]}</textarea></p></#list></@m.form>
<#list ["editBo","editPactResourc","editPactChannel","editPactActivit","editPactExpense","editPactBrand"] as a>
<@m.form action=a+".do" fields=fields obj=master json=true submit=a><#assign l=["pactMbo","pactResourc","pactChannel","pactActivit","pactExpense","pactBrand"][a?index]><p>${l} <textarea name="${l}" rows="2" cols="80">${.vars["RowGridData" + (a?index + 1)]}</textarea></p></@m.form>
</#list>
<a href="list.do">&lt;</a>
</@m.page>
<#-- The contract's balances of gifts to products, and of free gifts: by amount or by quantity. -->
<#macro scales o={}><#list ["scaleType","freeScaleType"] as t><p>${t} <select name="${t}"><#list ["AMOUNT","QUANTITY"] as v><option<#if v==(o[t]!"")> selected</#if>>${v}</option></#list></select></p></#list></#macro>
