<@m.page title="expSummaryReport detail">
<@m.grid rows=page.list![] cols=["no","year","budgetTargetType","budgetTargetId","expensesTypeCode","expensesItemCode","amount","state","operateDt","remark"]/>
<@m.pager page "viewDetail.do"/>
</@m.page>
