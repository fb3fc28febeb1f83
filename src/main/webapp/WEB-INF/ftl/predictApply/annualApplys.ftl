<@m.page title="annualPredict">
<form action="applys.do" method="post">applyNo <input name="applyNo" value="${(condition.applyNo)!}"> year <input name="year" value="${(condition.year)!}"> <input type="submit" value="Query"></form>
<p><a href="apply.do">apply</a></p>
<@m.table rows=page.list cols=["no","predictYear","state","createDate"]; r><a href="view.do?id=${r.id}">view</a> <a href="apply.do?id=${r.id}">edit</a> <a href="delete.do?id=${r.id}">delete</a></@m.table>
<@m.pager page=page url="applys.do"/>
</@m.page>
