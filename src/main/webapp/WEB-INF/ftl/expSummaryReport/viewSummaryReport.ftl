<@m.page title="expSummaryReport">
<form action="viewSummaryReport.do">year <input name="year" value="${condition.year!}"> brand <input name="brand" value="${condition.brand!}"> type <input name="expensesTypeCode" value="${condition.expensesTypeCode!}"> item <input name="expensesItemCode" value="${condition.expensesItemCode!}"> budgetTargetType <input name="budgetTargetType" value="${condition.budgetTargetType!}"> <input type="submit" value="查询"></form>
<p><a href="summaryReportListExcel.do?year=${condition.year!}">导出</a></p>
<@m.grid rows=page.list![] cols=["year","brand","budgetTargetType","budgetTargetId","channel","bigareaId","areaId","customerId","expensesTypeCode","expensesItemCode","budgetAmount","occupyAmount","balanceAmount","surplusAmount"] links={"项目":"viewExpensesItem.do?customerId="} key="customerId"/>
<@m.pager page "viewSummaryReport.do"/>
</@m.page>
