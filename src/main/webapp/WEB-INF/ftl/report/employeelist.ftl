<@m.page title="employees">
<form action="employeelist.do" method="post">contactName <input name="contactName" value="${condition.contactName!}"> bigAreaCode <input name="bigAreaCode" value="${condition.bigAreaCode!}"> areaCode <input name="areaCode" value="${condition.areaCode!}"> roletype <input name="roletype" value="${condition.roletype!}"> postId <input name="postId" value="${condition.postId!}"> lose <input name="lose" value="${condition.lose!}"> <input type="submit" value="Query"></form>
<p><a href="exportExcel.do?contactName=${condition.contactName!}">Excel</a></p>
<@m.table rows=page.list cols=["contactName","no","dutyTypeCode","mobile","positions","regions","partners","shops"]; r></@m.table>
<@m.pager page=page url="employeelist.do"/>
</@m.page>
