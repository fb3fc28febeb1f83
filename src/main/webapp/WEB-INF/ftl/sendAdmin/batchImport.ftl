<@m.page title="Import deliveries">
<p>A workbook whose first sheet has a title row, then per row: order no, carrier, carrier phone, waybill no, quantity, packages, split packages.</p>
<form method="post" action="batchImport.do" enctype="multipart/form-data"><input type="file" name="file"> <input type="submit" value="Import"></form>
<p><a href="list.do">Orders to deliver</a></p>
</@m.page>
