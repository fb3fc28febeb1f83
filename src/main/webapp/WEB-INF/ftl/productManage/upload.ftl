<@m.page title="product upload">
<form action="upload.do" method="post" enctype="multipart/form-data"><input type="file" name="uploadfile_1"> <input type="submit" value="Upload"></form>
<p><a href="showError.do">showError</a> <a href="list.do">list</a></p>
</@m.page>
