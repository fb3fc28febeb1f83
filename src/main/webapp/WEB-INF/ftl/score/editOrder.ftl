<@m.page title="Exchange order">
<p>${customer.applyerName!} ${exchangeOrder.no!} ${exchangeOrder.state!}</p>
<p>details: the JSON list of the products below with the quantity to exchange (each row as listed below, with its productId and barCode)</p>
<pre>${details!}</pre>
<#list ["save","submit"] as t><@m.form action="edit.do?submitType=${t}" fields=["id","receiverName","phone","shippingAddress","remark","details"] obj=exchangeOrder json=true submit=t>
<p>redeemType <select name="redeemType"><option value="SendByPartner">经销商发货</option></select><input type="hidden" name="redeemTypeName" value="经销商发货"></p></@m.form></#list>
<p><a href="myOrders.do">My exchange orders</a></p>
</@m.page>
