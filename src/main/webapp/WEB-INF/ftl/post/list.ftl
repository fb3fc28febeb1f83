<@m.page title="Posts">
<form method="post" action="list.do"><input type="hidden" name="parentId" value="${(condition.parentId)!}">postName <input name="postName" value="${(condition.postName)!}"> <input type="submit" value="Search"></form>
<p><a href="add.do?parentId=${(condition.parentId)!'0'}">Add</a> <a href="orgTree.do" target="_top">Tree</a> <a href="excelshop.do">Import shops</a> <a href="excelpartner.do">Import partners</a></p>
<@m.grid rows=page.list cols=["postName","no","roletype","startDate","endDate"] links={"Shops and partners":"view.do","Edit":"edit.do","Add shops":"intoselectshop.do?userId=","Add partners":"getPartners.do?partnerId=${(condition.orgId)!}&userId=","End":"delete.do"}/>
<@m.pager page=page url="list.do?parentId=${(condition.parentId)!}&postName=${(condition.postName)!}"/>
</@m.page>
