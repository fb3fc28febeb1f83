<@m.page title="Warehouse">
<p><a href="../productStock/list.do">Stock</a> <a href="../stat/stocks.do">Stock statistics</a></p>
</@m.page>
