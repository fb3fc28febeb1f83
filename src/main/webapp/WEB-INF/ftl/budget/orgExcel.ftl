<@m.page title="budget excel">
<form method="post" action="orgExcel.do" enctype="multipart/form-data">
<input type="hidden" name="budgetId" value="${con.budgetId!}"><input type="hidden" name="budgetState" value="${con.budgetState!}">
<select name="excel"><option value="1">org</option><option value="2">channel</option><option value="3">bigArea</option><option value="4">area</option><option value="5">employee</option><option value="6">customer</option></select>
<input type="file" name="file"> <input type="submit" value="导入"></form>
</@m.page>
