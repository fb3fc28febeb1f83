<@m.page title="adjust stock audit">
<@m.table rows=[adjustStock] cols=["adjustNumber","adjustType","storageId","state","remark"]/>
<@m.table rows=adjustStock.adjustStockDetailss![] cols=["productId","storageId","shopId","adjustQuantity","actualQuantity","price","productBatch"]/>
<@m.form action="audit.do" fields=["id"] obj=adjustStock json=true submit="Audit"/>
<@m.form action="edit.do" fields=["id","adjustNumber","adjustType","storageId","remark","delIds"] obj=adjustStock json=true submit="Save">
<p>adjustStockDetailss (id, productId, storageId, shopId, adjustQuantity, actualQuantity, price, productBatch, stockType) <textarea name="adjustStockDetailss" cols="100" rows="4">[]</textarea></p>
</@m.form>
<p><a href="applys.do">list</a></p>
</@m.page>
