<@m.page title="Import post partners">
<p>An .xls workbook whose first sheet has a title row, then per row: post no, partner no, (not read), start date, end date.</p>
<form method="post" action="excelpartner.do" enctype="multipart/form-data"><input type="file" name="file"> <input type="submit" value="Import"></form>
<p><a href="list.do">Posts</a></p>
</@m.page>
