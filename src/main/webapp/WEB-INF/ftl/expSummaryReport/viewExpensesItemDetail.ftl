<@m.page title="expSummaryReport detail">
<#assign q="customerId=${summaryReport.customerId!}&bigareaId=${summaryReport.bigareaId!}&areaId=${summaryReport.areaId!}&brand=${summaryReport.brand!}&expensesTypeCode=${summaryReport.expensesTypeCode!}&expensesItemCode=${summaryReport.expensesItemCode!}">
<p><a href="summaryReportListExcel3.do?${q}">导出</a></p>
<@m.grid rows=page.list![] cols=["year","bigareaId","areaId","customerId","expensesTypeCode","expensesItemCode","amount","state","type","createDt"]/>
<@m.pager page "viewExpensesItemDetail.do?${q}"/>
</@m.page>
