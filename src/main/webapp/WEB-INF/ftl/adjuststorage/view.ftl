<@m.page title="adjust stock">
<@m.table rows=[adjustStock] cols=["adjustNumber","adjustType","storageId","state","fileName","remark"]/>
<@m.jsonTable url="getAdjustStockDetails.do?id=${adjustStock.id!}&pageno=1&rowsize=100" fields=[] cols=["productId","storageId","shopId","adjustQuantity","actualQuantity","price","productBatch","state"]/>
<p><a href="applys.do">list</a></p>
</@m.page>
