<@m.page title="expbalance">
<@m.grid rows=[expApply] cols=["no","year","expensesTypeCode","expensesItemCode","amount","state","operateDt","remark"]/>
<h4>申请单</h4><@m.grid rows=expApplys![] cols=["no","expensesItemCode","amount","state"]/>
<a href="list.do">&lt;</a>
</@m.page>
