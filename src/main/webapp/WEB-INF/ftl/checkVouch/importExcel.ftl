<@m.page title="checkVouch import">
<form action="importExcel.do" method="post" enctype="multipart/form-data">storageId <input name="storageId"> checkVouchDate <input type="date" name="checkVouchDate"> remark <input name="remark"> <input type="file" name="uploadfile_1"> <input type="submit" value="Import"></form>
<p><a href="list.do">list</a></p>
</@m.page>
