<@m.page title="reply">
<p>${name} ${sysdate?date}</p>
<form method="post" action="add.do">title <input name="title"> supplierId <input name="supplierId" value="${(partner.id)!}"> <#if partner??>${partner.name!}</#if>
<p>content <textarea name="content" rows="4" cols="60"></textarea></p><input type="submit" value="提交"></form>
<a href="list.do">&lt;</a>
</@m.page>
