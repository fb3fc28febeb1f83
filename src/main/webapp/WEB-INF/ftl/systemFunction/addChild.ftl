<@m.page title="Add child function">
<h3>${parentName!}</h3>
<@m.form action="add.do" fields=["functionName","functionInvoking","futureType","futureState"] json=true><input type="hidden" name="parentId" value="${parentId}"></@m.form>
<p><a href="childList.do?parentId=${parentId}">Child functions</a></p>
</@m.page>
