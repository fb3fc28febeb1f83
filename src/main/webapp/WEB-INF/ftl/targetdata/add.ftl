<@m.page title="targetdata add">
<form action="add.do" method="post" enctype="multipart/form-data">year <input name="year" value="${date!}"> file <input type="file" name="file"> <input type="submit" value="Import"></form>
</@m.page>
