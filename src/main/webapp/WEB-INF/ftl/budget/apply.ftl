<@m.page title="budget">
<p>${me.currentPartner.name} ${curentYear}</p>
<#list ["0","1"] as type>
<@m.form action="apply.do?type=" + type fields=["id","target","year","brand","remark"] obj=budget json=true submit=(type == "0")?then("草稿","提交")><input type="hidden" name="partnerId" value="${budget.partnerId!me.currentPartner.id}"></@m.form>
</#list>
<a href="list.do">&lt;</a>
</@m.page>
