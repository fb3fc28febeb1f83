<@m.page title="uploadOrderRtnStart">
<form method="post" action="uploadOrderRtnStart.do" enctype="multipart/form-data">year, cno, cname, proportion, balance (xls) <input type="file" name="file"> <input type="submit" value="upload"></form>
</@m.page>
