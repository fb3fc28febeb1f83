<@m.page title="Positions">
<form method="post" action="list.do"><input type="hidden" name="orgId" value="${orgId!}">postName <input name="postName" value="${(condition.postName)!}"> <input type="submit" value="Search"></form>
<p><a href="add.do?orgId=${orgId!}">Add</a> <a href="orgTree.do" target="_top">Tree</a></p>
<@m.grid rows=page.list cols=["postName","no","roletype","startDate","endDate"] links={"View":"view.do?orgId=${orgId!}&id=","Edit":"edit.do?orgId=${orgId!}&id=","End":"delete.do?orgId=${orgId!}&id="}/>
<@m.pager page=page url="list.do?orgId=${orgId!}&postName=${(condition.postName)!}"/>
</@m.page>
