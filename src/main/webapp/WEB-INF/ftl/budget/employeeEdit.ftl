<@m.page title="budget employee">
<@m.form action="employeeEdit.do" fields=["id","delIds"] obj={"id":con.budgetId!} json=true><p>list <textarea name="list" rows="12" cols="100">${items}</textarea></p></@m.form>
<a href="employeeList.do?budgetId=${con.budgetId!}&budgetState=${con.budgetState!}">&lt;</a>
</@m.page>
