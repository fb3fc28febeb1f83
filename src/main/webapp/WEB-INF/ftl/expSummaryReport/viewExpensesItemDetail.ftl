<@m.page title="expSummaryReport detail">
<p><a href="summaryReportListExcel3.do?id=${summaryReport.id!}&customerId=${summaryReport.customerId!}&year=${summaryReport.year!}&expensesItemCode=${summaryReport.expensesItemCode!}">导出</a></p>
<@m.grid rows=page.list![] cols=["year","bigareaId","areaId","customerId","expensesTypeCode","expensesItemCode","amount","state","type","createDt"]/>
<@m.pager page "viewExpensesItemDetail.do?id=${summaryReport.id!}"/>
</@m.page>
