<@m.page title="adjust stock import">
<p>The workbook's rows as AdjustStockService.validate reads them; the first row holds the titles.</p>
<form action="apply.do" method="post" enctype="multipart/form-data">adjustNumber <input name="adjustNumber" value="${adjustStock.adjustNumber!}"> adjustType <input name="adjustType"> storageId <input name="storageId"> remark <input name="remark"> <input type="file" name="uploadfile_1"> <input type="submit" value="Import"></form>
<p><a href="applys.do">list</a></p>
</@m.page>
