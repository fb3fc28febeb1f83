<@m.page title="Edit system function">
<@m.form action="update.do" fields=["rowId","functionName","functionInvoking","futureType","futureState","parentId"] obj=function!{}>
<p><label><input type="checkbox" name="involve" value="true"> also the children's state</label></p></@m.form>
<p><a href="rootList.do">System functions</a></p>
</@m.page>
