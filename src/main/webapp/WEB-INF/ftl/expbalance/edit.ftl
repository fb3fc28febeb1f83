<@m.page title="expbalance">
<@m.form action="edit.do" fields=["id","operatorId","year","supplierId","expensesTypeCode","expensesItemCode","amount","activityId","remark"] obj=expApply json=true/>
<a href="list.do">&lt;</a>
</@m.page>
