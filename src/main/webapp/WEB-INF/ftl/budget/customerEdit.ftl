<@m.page title="budget customer">
<@m.form action="customerEdit.do" fields=["id","delIds"] obj={"id":con.budgetId!} json=true><p>list <textarea name="list" rows="12" cols="100">${items}</textarea></p></@m.form>
<a href="customerList.do?budgetId=${con.budgetId!}&budgetState=${con.budgetState!}">&lt;</a>
</@m.page>
