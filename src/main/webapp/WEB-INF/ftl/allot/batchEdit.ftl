<@m.page title="allot batchEdit">
<form method="post" action="batchEdit.do" enctype="multipart/form-data"><input type="hidden" name="id" value="${id!}">${xls} <input type="file" name="mediaFile"> <input type="submit" value="OK"></form>
</@m.page>
