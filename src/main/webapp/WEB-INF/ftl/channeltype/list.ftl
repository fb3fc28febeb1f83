<@m.page title="Channels">
<form method="post" action="list.do">name <input name="name" value="${con.name!}"> <input type="submit" value="Search"></form>
<p><a href="add.do">Add</a></p>
<@m.grid rows=page.list cols=["name","department","startDt","endDt"] links={"View":"view.do","Edit":"edit.do","End":"del.do"}/>
<@m.pager page=page url="list.do?name=${con.name!}"/>
</@m.page>
