<@m.page title="OA departments and expense items">
<form method="post" action="list.do">oaDepartmentId <input name="oaDepartmentId" value="${(condition.oaDepartmentId)!}"> expenseItemCode <input name="expenseItemCode" value="${(condition.expenseItemCode)!}"> <input type="submit" value="Search"></form>
<p><a href="add.do">Add</a> <a href="exportExcel.do">Excel</a></p>
<@m.grid rows=page.list cols=["oaDepartmentName","cspDepartmentNames","expenseItemCode","expenseItemName","propelName","detailedPartnerName","createDt"] links={"View":"view.do","Edit":"edit.do","Delete":"del.do"}/>
<@m.pager page=page url="list.do?oaDepartmentId=${(condition.oaDepartmentId)!}&expenseItemCode=${(condition.expenseItemCode)!}"/>
</@m.page>
