<@m.page title="Regions">
<form method="post" action="list.do"><input type="hidden" name="orgId" value="${orgId!}">regionName <input name="regionName" value="${(condition.regionName)!}"> regionCode <input name="regionCode" value="${(condition.regionCode)!}"> <input type="submit" value="Search"></form>
<p><a href="add.do?orgId=${orgId!}">Add</a> <a href="orgTree.do" target="_top">Tree</a></p>
<@m.grid rows=page.list cols=["regionName","regionCode","channelCode","department","startDate","endDate"] links={"View":"view.do?orgId=${orgId!}&id=","Look":"look.do?orgId=${orgId!}&id=","Edit":"edit.do?orgId=${orgId!}&id=","End":"delete.do?orgId=${orgId!}&id="}/>
<@m.pager page=page url="list.do?orgId=${orgId!}&regionName=${(condition.regionName)!}&regionCode=${(condition.regionCode)!}"/>
</@m.page>
