<@m.page title="proPrice">
<form action="priceExcel.do" method="post">productId <input name="productId"> bigAreaId <input name="bigAreaId"> areaId <input name="areaId"> format <select name="format"><option>.xlsx</option><option>.xls</option></select> <input type="submit" value="Excel"></form>
</@m.page>
