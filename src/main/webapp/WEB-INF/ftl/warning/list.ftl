<@m.page title="warning">
<form action="list.do" method="post">customerId <input name="customerId" value="${(condition.customerId)!}"> isUse <select name="isUse"><option></option><option>Y</option><option>N</option></select> expireDate <input name="expireDate" value="${(condition.expireDate)!}"> <input type="submit" value="Query"></form>
<p>${result!} <a href="add.do">add</a></p>
<@m.table rows=page.list cols=["customerId","partnerId","expireDate","isUse"]; r><a href="delete.do?id=${r.id}">delete</a></@m.table>
<@m.pager page=page url="list.do?customerId=${(condition.customerId)!}"/>
<form action="edit.do" method="post">id <input name="id"> useName <select name="useName"><option>Y</option><option>N</option></select> ed <input name="ed"> <input type="submit" value="Edit"></form>
</@m.page>
