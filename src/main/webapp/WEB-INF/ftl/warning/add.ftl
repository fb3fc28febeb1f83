<@m.page title="warning add">
<form action="add.do" method="post">applyerName <input name="applyerName" value="${(condition.applyerName)!}"> <input type="submit" value="Query"></form>
<form action="save.do" method="post">
<@m.table rows=page.list cols=["applyerCode","applyerName","areaCode"]; r><input type="checkbox" name="id" value="${r.applyerId}"><#if waMap[r.applyerId]??> ${waMap[r.applyerId].expireDate!}</#if></@m.table>
<p>expireDate <select name="expireDate"><#list dts as d><option value="${d.name}">${d.val}</option></#list></select> <input type="submit" value="Save"></p>
</form>
<@m.pager page=page url="add.do?applyerName=${(condition.applyerName)!}"/>
<p><a href="list.do">list</a></p>
</@m.page>
