<@m.page title="back params">
<form action="list.do">code <input name="code" value="${condition.code!}"> name <input name="name" value="${condition.name!}"> <input type="submit" value="Search"></form>
<p><a href="upload.do">upload</a></p>
<@m.table rows=page.list cols=["code","newCode","color","url","flag","person"]; r><a href="edit.do?id=${r.id}">edit</a> <a href="start.do?id=${r.id}">start</a> <a href="delete.do?id=${r.id}&newCode=${(r.newCode!)?url('UTF-8')}">delete</a></@m.table>
<@m.pager page=page url="list.do"/>
</@m.page>
