<@m.page title="Child functions">
<form method="post" action="childList.do"><input type="hidden" name="parentId" value="${parentId}">functionName <input name="name"> <input type="submit" value="Search"></form>
<p><a href="addChild.do?parentId=${parentId}">Add</a> <a href="rootList.do">Root functions</a></p>
<@m.table rows=function cols=["functionName","functionInvoking","futureType","futureState"]; r>
<a href="edit.do?id=${r.rowId}">Edit</a> <a href="deleteFunctions.do?id=${r.rowId}">Delete</a>
</@m.table>
</@m.page>
