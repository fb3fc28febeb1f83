<@m.page title="Exchange order">
<p>${customer.applyerName!} ${exchangeOrder.no!} ${exchangeOrder.state!} ${brand!}</p>
<p>details: the JSON list of the products below with the quantity to exchange (each row as listed below, with its productId, productNo and points)</p>
<pre>${details!}</pre>
<#list ["save","submit"] as t><@m.form action="edit.do?submitType=${t}" fields=["id","brand","orderApplyId","receiverName","phone","shippingAddress","remark","details"] obj=exchangeOrder json=true submit=t/></#list>
<p><a href="myOrders.do">Exchange orders</a></p>
</@m.page>
