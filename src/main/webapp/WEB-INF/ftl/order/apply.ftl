<@m.page title="apply">
<#assign o=orderApply>
<p>applyer ${o.applyerName!} · supplier ${o.supplierName!} · contract ${(contract.pactNo)!}</p>
<p>products: <code>${products!}</code></p>
<@m.form action="apply.do" fields=["id","applyerId","supplierId","contractNo","contacts","phone","shippingAddress","remark","quantity","totalMoney"] obj=o json=true>
<p>orderApplyItems <input name="orderApplyItems" data-json size="80" value="[<#list o.orderApplyItems![] as i>{&quot;productId&quot;:&quot;${i.productId}&quot;,&quot;quantity&quot;:${(i.quantity!0)?c},&quot;price&quot;:${(i.price!0)?c}}<#sep>,</#list>]"
 oninput="try{var q=0,t=0;JSON.parse(this.value).forEach(function(i){q+=+i.quantity;t+=i.quantity*i.price});this.form.quantity.value=q;this.form.totalMoney.value=t}catch(e){}"></p>
<p><input type="hidden" name="activityProducts" value="[]"><select name="toAudit"><option value="false">draft</option><option value="true">submit</option></select></p>
</@m.form>
<p>orderApplyItems: [{"productId":"...","quantity":1,"price":...}] at the products' prices</p>
<form method="post" action="importOrder.do" enctype="multipart/form-data">productno, quantity (xls) <input type="file" name="uploadfile_1"> <input type="submit" value="importOrder"></form>
</@m.page>
