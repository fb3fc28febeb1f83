<@m.page title="exp balance">
<p>${orgName}</p>
<@m.form action="balanceEdit.do" fields=["id","no","year","brand","budgetTargetType","budgetTargetId","expensesTypeCode","expensesItemCode","amount","remark","applyerId"] obj=expBalance json=true><p>applys <textarea name="applys" rows="4" cols="80">${expApplysStr!}</textarea> (<a href="selApplys.do" target="_blank">选择申请单</a>)</p></@m.form>
<a href="balances.do">&lt;</a>
</@m.page>
