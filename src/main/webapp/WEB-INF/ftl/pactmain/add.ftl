<@m.page title="pactMain">
<p>${pname.currentPartner.name} ${sDate} - ${eDate}</p>
<@m.form action="add.do" fields=["id","supplierId","pactNo","pactName","applyerId","signDate","signPlace","startDate","endDate","bankName","account","address","salesTarget","creditQuota","settleRate","brandDevRate","foundationRate","overtopMoneyQuota","returnsFreeQuota","cusType","copModel"] obj={"supplierId":pname.currentPartner.id,"startDate":sDate,"endDate":eDate} json=true submit="保存"><#list ["pactMbo","pactResourc","pactChannel","pactActivit","pactExpense","pactBrand"] as l><p>${l} <input name="${l}" value="[]" size="80"></p></#list></@m.form>
<@m.form action="add.do?so=save" fields=["id","supplierId","pactNo","pactName","applyerId","signDate","signPlace","startDate","endDate","bankName","account","address","salesTarget","creditQuota","settleRate","brandDevRate","foundationRate","overtopMoneyQuota","returnsFreeQuota","cusType","copModel"] obj={"supplierId":pname.currentPartner.id,"startDate":sDate,"endDate":eDate} json=true submit="提交"/>
<a href="list.do">&lt;</a>
</@m.page>
