<@m.page title="partnerActInfo import">
<p>columns: activity code, partner no, change value</p>
<form action="manualAddExcel.do" method="post" enctype="multipart/form-data">file <input type="file" name="file"> <input type="submit" value="Import"></form>
</@m.page>
