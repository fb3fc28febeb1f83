<@m.page title="Import post shops">
<p>An .xls workbook whose first sheet has a title row, then per row: post no, shop no, (not read), start date, end date.</p>
<form method="post" action="excelshop.do" enctype="multipart/form-data"><input type="file" name="file"> <input type="submit" value="Import"></form>
<p><a href="list.do">Posts</a></p>
</@m.page>
