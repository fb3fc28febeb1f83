<@m.page title="partnerAddressImportExcel">
<form action="partnerAddressImportExcel.do" method="post" enctype="multipart/form-data"><input type="file" name="file"> <input type="submit" value="Import"></form>
<p><a href="showError.do">result</a></p>
</@m.page>
