<@m.page title="Add child function">
<h3>${function.functionName!function.functionCode}</h3>
<@m.form action="add.do" fields=["functionCode","functionName","futureType","futureUrlInvoking","futureParameter","futureDescription"] json=true><input type="hidden" name="parentId" value="${function.id}"></@m.form>
<p><a href="list.do">Functions</a></p>
</@m.page>
