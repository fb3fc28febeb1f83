<@m.page title="back params">
<form action="list.do">code <input name="code" value="${condition.code!}"> name <input name="name" value="${condition.name!}"> <input type="submit" value="Search"></form>
<p><a href="upload.do">upload</a></p>
<@m.grid rows=page.list cols=["code","newCode","color","url","flag","person"] links={"edit":"edit.do","start":"start.do","delete":"delete.do"}/>
<@m.pager page=page url="list.do"/>
</@m.page>
