<@m.page title="expSummaryReport detail">
<@m.grid rows=page.list![] cols=["year","bigareaId","areaId","customerId","expensesTypeCode","expensesItemCode","amount","state","type","createDt"]/>
<@m.pager page "viewDetail.do"/>
</@m.page>
