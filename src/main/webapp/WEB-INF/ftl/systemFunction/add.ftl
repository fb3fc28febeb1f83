<@m.page title="Add system function">
<@m.form action="add.do" fields=["functionName","functionInvoking","futureType","futureState"] json=true/>
<p><a href="rootList.do">System functions</a></p>
</@m.page>
