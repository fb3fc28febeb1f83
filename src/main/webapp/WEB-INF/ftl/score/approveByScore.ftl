<@m.page title="Approve exchange order">
<#list ["no","shopName","state","orderStatusName","redeemType","productScore","giftScore","productQuantity","giftQuantity","createDt","receiverName","phone","shippingAddress","remark"] as f><p>${f}: ${m.cell(exchangeOrder[f]!)}</p></#list>
<pre>${details!}</pre>
<#list {"1":"Approve","0":"Decline"} as sos, label><@m.form action="approveByScore.do?sos=${sos}" fields=["id"] obj=exchangeOrder json=true submit=label/></#list>
<p><a href="shopApply.do">Shop exchanges</a></p>
</@m.page>
