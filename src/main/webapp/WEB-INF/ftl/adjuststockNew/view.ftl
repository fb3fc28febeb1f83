<@m.page title="stock adjustment">
<@m.table rows=[adjustStock] cols=["adjustNumber","adjustType","storageId","state","fileName","remark"]/>
<pre>${adjustStockDetailss!}</pre>
<p><a href="applys.do">list</a></p>
</@m.page>
