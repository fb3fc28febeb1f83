<@m.page title="Import">
<p>A workbook whose first sheet has a title row, then per row: big area, district, region, empno, fullname, roletype, phone, end date, partner id, partner name.</p>
<form method="post" action="upload.do" enctype="multipart/form-data"><input type="file" name="file"> <input type="submit" value="Import"></form>
<p><a href="showErrorRedis.do">Result of the last import</a> <a href="list.do">People</a></p>
</@m.page>
