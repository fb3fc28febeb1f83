<@m.page title="excel">
<form method="post" action="expBalanceIntoExcel.do" enctype="multipart/form-data"><input type="file" name="file"> <input type="submit" value="导入"></form>
</@m.page>
