<@m.page title="stock adjustment">
<@m.form action="batch.do" fields=["adjustNumber","adjustType","storageId","remark"] obj=adjustStock json=true>
<p>adjustStockDetailss (productId, storageId, shopId, adjustQuantity, actualQuantity, price, productBatch, stockType) <textarea name="adjustStockDetailss" cols="100" rows="4">[]</textarea></p>
</@m.form>
<p><a href="applys.do">list</a></p>
</@m.page>
