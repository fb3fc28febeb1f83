<@m.page title="OA parameters">
<form method="post" action="oaList.do">comments <input name="comments" value="${con.comments!}"> val <input name="val" value="${con.val!}"> <input type="submit" value="Search"></form>
<p><a href="oaItem.do?id=${con.id!}">Edit the OA templates</a> <a href="list.do">Parameters</a></p>
<@m.grid rows=page.list cols=["val","comments","description","flag"]/>
<@m.pager page=page url="oaList.do?comments=${con.comments!}&val=${con.val!}"/>
</@m.page>
