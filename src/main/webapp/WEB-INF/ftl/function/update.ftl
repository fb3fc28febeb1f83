<@m.page title="Edit function">
<@m.form action="update.do" fields=["id","functionCode","functionName","futureType","futureUrlInvoking","futureParameter","futureDescription","parentId"] obj=function/>
<p><a href="list.do">Functions</a></p>
</@m.page>
