<@m.page title="storage edit">
<@m.form action="edit.do" fields=["id","supplierId","storageCode","storageName","storageType","storageBelongs","isAcquiesce","address","storagePlace"] obj=master json=true/>
<p><a href="list.do">list</a></p>
</@m.page>
