<@m.page title="productGroup add">
<@m.form action="add.do" fields=["name","ratioType","ratio","excludeRatio","conversionAmount"] json=true>
<p>productJson (productId, code, name, ratio, conversionAmount) <textarea name="productJson" cols="100" rows="3">[]</textarea></p>
</@m.form>
<form action="productImport.do" method="post" enctype="multipart/form-data">ratioType <input name="ratioType"> <input type="file" name="uploadfile_1"> <input type="submit" value="Import"></form>
<p><a href="list.do">list</a></p>
</@m.page>
