<@m.page title="Import product return rules">
<p>A workbook whose first sheet holds, from its second row: customer, product, start date, end date, all (Y/N).</p>
<form method="post" action="inputOnlyProduct.do" enctype="multipart/form-data"><input type="file" name="file"> <input type="submit" value="Import"></form>
<p><a href="showError.do">Results</a> <a href="rtnlist.do">Return rules</a></p>
</@m.page>
