<@m.page title="expSummaryReport items">
<form action="viewExpensesItem.do">year <input name="year" value="${condition.year!}"> brand <input name="brand" value="${condition.brand!}"> type <input name="expensesTypeCode" value="${condition.expensesTypeCode!}"> item <input name="expensesItemCode" value="${condition.expensesItemCode!}"> customerId <input name="customerId" value="${condition.customerId!}"> <input type="submit" value="查询"></form>
<p><a href="summaryReportListExcel2.do?customerId=${condition.customerId!}&year=${condition.year!}">导出</a></p>
<@m.grid rows=page.list![] cols=["year","brand","budgetTargetType","budgetTargetId","channel","bigareaId","areaId","customerId","expensesTypeCode","expensesItemCode","budgetAmount","occupyAmount","balanceAmount","surplusAmount"]/>
<#list page.list![] as r><a href="viewExpensesItemDetail.do?customerId=${r.customerId!}&bigareaId=${r.bigareaId!}&areaId=${r.areaId!}&brand=${r.brand!}&expensesTypeCode=${r.expensesTypeCode!}&expensesItemCode=${r.expensesItemCode!}">明细 ${r.expensesItemCode!}</a> </#list>
<@m.pager page "viewExpensesItem.do?customerId=${condition.customerId!}"/>
</@m.page>
