<@m.page title="budget area">
<@m.form action="areaEdit.do" fields=["id","delIds"] obj={"id":con.budgetId!} json=true><p>list <textarea name="list" rows="12" cols="100">${items}</textarea></p></@m.form>
<a href="areaList.do?budgetId=${con.budgetId!}&budgetState=${con.budgetState!}">&lt;</a>
</@m.page>
