<@m.page title="priceAdjust import">
<p>Columns: customer no, product no, number from, number to, price, discount (%), mark-up, remark, start date (MM/dd/yy), end date (MM/dd/yy); the first row holds the titles.</p>
<form action="add.do" method="post" enctype="multipart/form-data">adjustmentName <input name="adjustmentName" value="${master.adjustmentName!}"> <input type="file" name="uploadfile_1"> <input type="submit" value="Import"></form>
<p><a href="list.do">list</a></p>
</@m.page>
