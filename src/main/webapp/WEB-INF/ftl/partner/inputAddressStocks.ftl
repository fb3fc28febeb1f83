<@m.page title="inputAddressStocks">
<p>An .xls workbook whose first sheet has a title row, then per row: address id, storage place.</p>
<form action="inputAddressStocks.do" method="post" enctype="multipart/form-data"><input type="file" name="file"> <input type="submit" value="Import"></form>
</@m.page>
