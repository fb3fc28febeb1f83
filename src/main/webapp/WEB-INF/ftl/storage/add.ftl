<@m.page title="storage add">
<@m.form action="add.do" fields=["storageCode","storageName","storageType","storageBelongs","isAcquiesce","address","storagePlace"] obj=master json=true/>
<p><a href="list.do">list</a></p>
</@m.page>
