<@m.page title="Exchange order">
<#list ["no","shopName","state","orderStatusName","redeemType","productScore","giftScore","productQuantity","giftQuantity","createDt","receiverName","phone","shippingAddress","remark"] as f><p>${f}: ${m.cell(exchangeOrder[f]!)}</p></#list>
<pre>${details!}</pre>
<p><a href="myOrders.do">Exchange orders</a></p>
</@m.page>
