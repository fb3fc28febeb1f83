<@m.page title="abilitydata">
<form action="list.do" method="post">year <input name="year" value="${(condition.year?c)!}"> applyerId <input name="applyerId" value="${(condition.applyerId)!}"> <input type="submit" value="Query"></form>
<p><a href="add.do">add</a> <a href="batchedit.do">batchedit</a></p>
<@m.table rows=page.list cols=["applyerId","year","prototypeName","unit","value"]; r><a href="edit.do?id=${r.id}">edit</a> <a href="delete.do?id=${r.id}">delete</a></@m.table>
<@m.pager page=page url="list.do?year=${(condition.year?c)!}"/>
</@m.page>
