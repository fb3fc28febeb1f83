<@m.page title="proPrice">
<form action="priceExcel.do" method="post">productId <input name="productId"> bigAreaId <input name="bigAreaId"> areaId <input name="areaId"> format <input name="format"> <input type="submit" value="Excel"></form>
</@m.page>
