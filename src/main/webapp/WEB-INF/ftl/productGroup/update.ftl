<@m.page title="productGroup update">
<@m.form action="update.do" fields=["rowId","code","name","ratioType","ratio","excludeRatio","conversionAmount"] obj=productGroup json=true>
<p>productJson (productId, code, name, ratio, conversionAmount) <textarea name="productJson" cols="100" rows="3">${productList!"[]"}</textarea></p>
</@m.form>
<form action="productImport.do" method="post" enctype="multipart/form-data">ratioType <input name="ratioType" value="${productGroup.ratioType!}"> <input type="file" name="uploadfile_1"> <input type="submit" value="Import"></form>
<p><a href="list.do">list</a></p>
</@m.page>
