<@m.page title="Import discounts">
<p>A workbook whose first sheet holds one discount a row, from its second row, in the columns that the import reads.</p>
<form method="post" action="intoExcel.do" enctype="multipart/form-data"><input type="file" name="file"> <input type="submit" value="Import"></form>
<p>After the import, approve the imported discounts at batchApproveExcel.do?uuid= followed by the uuid that the answer gives after "true:".</p>
<p><a href="list.do">Discounts</a></p>
</@m.page>
