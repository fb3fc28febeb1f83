<@m.page title="storage">
<@m.table rows=[master] cols=["storageCode","storageName","storageType","storageBelongs","isAcquiesce","address","storagePlace","invalidDate"]/>
<p><a href="edit.do?id=${master.id}">edit</a> <a href="list.do">list</a></p>
</@m.page>
