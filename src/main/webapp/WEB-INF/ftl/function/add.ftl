<@m.page title="Add function">
<@m.form action="add.do" fields=["functionCode","functionName","futureType","futureUrlInvoking","futureParameter","futureDescription"] json=true><input type="hidden" name="parentId" value="0"></@m.form>
<p><a href="list.do">Functions</a></p>
</@m.page>
