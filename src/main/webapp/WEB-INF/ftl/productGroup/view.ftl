<@m.page title="productGroup">
<@m.table rows=[productGroup] cols=["code","name","ratioType","ratio","excludeRatio","conversionAmount"]/>
<@m.table rows=productGroup.productGroupItems cols=["productId","code","name","ratio","conversionAmount"]/>
<p><a href="update.do?id=${productGroup.rowId}">update</a> <a href="list.do">list</a></p>
</@m.page>
