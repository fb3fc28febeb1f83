<@m.page title="expSummaryReport channel">
<form action="channel.do">year <input name="year" value="${condition.year!}"> brand <input name="brand" value="${condition.brand!}"> type <input name="expensesTypeCode" value="${condition.expensesTypeCode!}"> item <input name="expensesItemCode" value="${condition.expensesItemCode!}"> <input type="submit" value="查询"></form>
<p><a href="summaryReportListExcel.do?year=${condition.year!}&budgetTargetType=${condition.budgetTargetType!}">导出</a> <a href="viewSummaryReport.do">汇总</a> <a href="viewMySummaryReport.do">我的</a></p>
<@m.grid rows=page.list![] cols=["year","brand","budgetTargetId","expensesTypeCode","expensesItemCode","budgetAmount","occupyAmount","balanceAmount","surplusAmount"]/>
<@m.pager page "channel.do?year=${condition.year!}"/>
</@m.page>
