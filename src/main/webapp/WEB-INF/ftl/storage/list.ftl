<@m.page title="storage">
<form action="list.do" method="post">storageCode <input name="storageCode" value="${(condition.storageCode)!}"> storageName <input name="storageName" value="${(condition.storageName)!}"> storageType <input name="storageType" value="${(condition.storageType)!}"> storageBelongs <input name="storageBelongs" value="${(condition.storageBelongs)!}"> <input type="submit" value="Query"></form>
<p><a href="add.do">add</a></p>
<@m.table rows=page.list cols=["storageCode","storageName","storageType","storageBelongs","isAcquiesce","address","storagePlace"]; r><a href="look.do?id=${r.id}">look</a> <a href="edit.do?id=${r.id}">edit</a> <a href="delete.do?id=${r.id}">delete</a></@m.table>
<@m.pager page=page url="list.do?storageCode=${(condition.storageCode)!}&storageName=${(condition.storageName)!}"/>
</@m.page>
