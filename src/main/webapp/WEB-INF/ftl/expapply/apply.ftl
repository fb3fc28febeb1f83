<@m.page title="exp apply">
<p>${orgName}</p>
<@m.form action="apply.do" fields=["id","no","year","brand","budgetTargetType","budgetTargetId","expensesTypeCode","expensesItemCode","amount","remark","applyerId"] obj=expApply json=true/>
<a href="applys.do">&lt;</a>
</@m.page>
