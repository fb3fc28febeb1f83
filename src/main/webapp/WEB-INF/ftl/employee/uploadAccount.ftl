<@m.page title="Import">
<p>A workbook whose first sheet has a title row, then per row: user id, user name, password.</p>
<form method="post" action="uploadAccount.do" enctype="multipart/form-data"><input type="file" name="file"> <input type="submit" value="Import"></form>
<p><a href="showErrorRedis.do?type=account">Result of the last import</a> <a href="list.do">People</a></p>
</@m.page>
