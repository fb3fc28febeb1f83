<@m.page title="uploadOrder">
<form method="post" action="uploadOrder.do" enctype="multipart/form-data">order_no, delivery_order_no, delivery_company, delivery_comments (xls) <input type="file" name="file"> <input type="submit" value="upload"></form>
</@m.page>
