<@m.page title="expbalance dlist">
<form action="dlist.do">type <input name="type"> budgetTargetType <input name="budgetTargetType"> expensesItemCode <input name="expensesItemCode"> <input type="submit" value="查询"></form>
<@m.grid rows=page.list cols=["no","year","expensesTypeCode","expensesItemCode","amount","state","operateDt","remark","budgetTargetType"]/>
<@m.pager page "dlist.do"/>
</@m.page>
