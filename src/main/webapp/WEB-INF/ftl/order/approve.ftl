<@m.page title="approve">
<#assign o=orderApply>
<p>no ${o.no!} · applyer ${o.applyerName!} · state ${o.state!} · totalMoney ${m.cell(o.totalMoney!)}</p>
<table><tr><th>product</th><th>quantity</th><th>price</th></tr><#list o.orderApplyItems![] as i><tr><td>${i.productName!i.productId!}</td><td>${m.cell(i.quantity!)}</td><td>${m.cell(i.price!)}</td></tr></#list></table>
<@m.form action="approve.do" fields=["id","no","applyerId","supplierId","nature","contractNo","contacts","phone","shippingAddress","orderContacts","orderPhone","purchaseNo","salesman","remark"] obj=o json=true>
<p>orderApplyItems <input name="orderApplyItems" data-json size="80" value="[<#list o.orderApplyItems![] as i>{&quot;id&quot;:&quot;${i.id}&quot;,&quot;productId&quot;:&quot;${i.productId}&quot;,&quot;quantity&quot;:${(i.quantity!0)?c},&quot;actQuantity&quot;:${(i.actQuantity!i.quantity!0)?c},&quot;price&quot;:${(i.price!0)?c},&quot;actPrice&quot;:${(i.actPrice!i.price!0)?c}}<#sep>,</#list>]"></p>
<p><input type="hidden" name="activitys" value="[]"><input type="hidden" name="activityProducts" value="[]"><select name="pass"><option value="true">pass</option><option value="false">refuse</option></select></p>
</@m.form>
<form method="post" action="unApprove.do"><input type="hidden" name="id" value="${o.id!}"><input type="submit" value="unApprove"></form>
</@m.page>
