<@m.page title="pactMain">
<p>${pname.currentPartner.name} ${sDate} - ${eDate}</p>
<@m.form action="add.do" fields=["id","supplierId","pactNo","pactName","applyerId","signDate","signPlace","startDate","endDate","bankName","account","address","salesTarget","creditQuota","settleRate","brandDevRate","foundationRate","overtopMoneyQuota","returnsFreeQuota","cusType","copModel","scale","freeScale"] obj={"supplierId":pname.currentPartner.id,"startDate":sDate,"endDate":eDate} json=true submit="保存"><@scales/><#list ["pactMbo","pactResourc","pactChannel","pactActivit","pactExpense","pactBrand"] as l><p>${l} <input name="${l}" value="[]" size="80"></p></#list></@m.form>
<@m.form action="add.do?so=save" fields=["id","supplierId","pactNo","pactName","applyerId","signDate","signPlace","startDate","endDate","bankName","account","address","salesTarget","creditQuota","settleRate","brandDevRate","foundationRate","overtopMoneyQuota","returnsFreeQuota","cusType","copModel","scale","freeScale"] obj={"supplierId":pname.currentPartner.id,"startDate":sDate,"endDate":eDate} json=true submit="提交"><@scales/></@m.form>
<a href="list.do">&lt;</a>
</@m.page>
<#-- The contract's balances of gifts to products, and of free gifts: by amount or by quantity. -->
<#macro scales o={}><#list ["scaleType","freeScaleType"] as t><p>${t} <select name="${t}"><#list ["AMOUNT","QUANTITY"] as v><option<#if v==(o[t]!"")> selected</#if>>${v}</option></#list></select></p></#list></#macro>
