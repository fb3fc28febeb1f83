<@m.page title="ability">
<form action="list.do" method="post">year <input name="year" value="${(con.year?c)!}"> state <input name="state" value="${(con.state)!}"> <input type="submit" value="Query"></form>
<p><a href="add.do">add</a> <a href="edit.do">edit</a></p>
<@m.table rows=abilitys.list cols=["year","prototype","unit","rate","use"]; r><a href="view.do?id=${r.id}">view</a> <a href="edit.do?returnYear=${r.year?c}">edit</a> <a href="rule.do?id=${r.id}">rule</a> <a href="delete.do?id=${r.id}">delete</a></@m.table>
<@m.pager page=abilitys url="list.do?year=${(con.year?c)!}"/>
</@m.page>
