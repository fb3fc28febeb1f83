<@m.page title="Exchange orders">
<p><a href="../exchangeOrder/myOrders.do">My exchange orders</a> <a href="../exchangeOrderNew/myOrders.do">My exchange orders (new)</a></p>
</@m.page>
