<@m.page title="System functions">
<form method="post" action="rootList.do">functionName <input name="name"> <input type="submit" value="Search"></form>
<p><a href="add.do">Add</a></p>
<@m.table rows=function cols=["functionName","functionInvoking","futureType","futureState"]; r>
<a href="childList.do?parentId=${r.rowId}">Children</a> <a href="edit.do?id=${r.rowId}">Edit</a> <a href="deleteFunctions.do?id=${r.rowId}">Delete</a>
</@m.table>
</@m.page>
