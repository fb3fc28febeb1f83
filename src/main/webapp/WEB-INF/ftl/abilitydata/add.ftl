<@m.page title="abilitydata add">
<p>columns: customer no, name, year, prototype, value</p>
<form action="add.do" method="post" enctype="multipart/form-data">year <input name="year" value="${date!}"> file <input type="file" name="file"> <input type="submit" value="Import"></form>
</@m.page>
