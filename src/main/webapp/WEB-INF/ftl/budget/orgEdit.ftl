<@m.page title="budget org">
<@m.form action="orgEdit.do" fields=["id","delIds"] obj={"id":con.budgetId!} json=true><p>list <textarea name="list" rows="12" cols="100">${items}</textarea></p></@m.form>
<a href="orgList.do?budgetId=${con.budgetId!}&budgetState=${con.budgetState!}">&lt;</a>
</@m.page>
