<@m.page title="excel">
<form method="post" action="excel.do" enctype="multipart/form-data">year <input name="year"> <input type="file" name="file"> <input type="submit" value="导入"></form>
</@m.page>
