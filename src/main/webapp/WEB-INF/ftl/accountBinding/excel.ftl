<@m.page title="account binding import">
<form action="intoExcel.do" method="post" enctype="multipart/form-data"><input type="file" name="file"> <input type="submit" value="Import"></form>
</@m.page>
