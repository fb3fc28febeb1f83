<@m.page title="adjust stock audit">
<@m.table rows=[adjustStock] cols=["adjustNumber","adjustType","storageId","state","remark"]/>
<@m.table rows=adjustStock.adjustStockDetailss![] cols=["productId","storageId","shopId","adjustQuantity","actualQuantity","price","productBatch"]/>
<#-- The local adjustment (its lines, that the audit applies to the stock) is kept under its number. -->
<@m.form action="audit.do" fields=["id","adjustNumber"] obj={"id":adjustStock.adjustNumber!,"adjustNumber":adjustStock.adjustNumber!} json=true submit="Audit"/>
<@m.form action="edit.do" fields=["id","adjustNumber","adjustType","storageId","remark","delIds"] obj=adjustStock + {"id":adjustStock.adjustNumber!} json=true submit="Save">
<p>adjustStockDetailss (id, productId, storageId, shopId, adjustQuantity, actualQuantity, price, productBatch, stockType) <textarea name="adjustStockDetailss" cols="100" rows="4">[]</textarea></p>
</@m.form>
<p><a href="applys.do">list</a></p>
</@m.page>
