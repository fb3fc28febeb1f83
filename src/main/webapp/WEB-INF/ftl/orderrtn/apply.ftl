<@m.page title="rtn apply">
<#assign o=orderApply>
<p>applyer ${applyerId!} · supplier ${supplierId!} · contract ${(contract.pactNo)!} · contracts <code>${contracts!}</code></p>
<p>products: <code>${products!}</code></p>
<@m.form action="apply.do" fields=["id","applyerId","supplierId","contractNo","contacts","phone","shippingAddress","remark"] obj=o json=true>
<p>orderApplyItems <input name="orderApplyItems" data-json size="80" value="${(o.orderApplyItems?has_content)?then(orderApplyItems,"[]")?html}"></p>
<p><select name="toApprove"><option value="false">draft</option><option value="true">submit</option></select></p>
</@m.form>
<p>orderApplyItems: [{"productId":"...","quantity":1,"price":...,"batchNum":"..."}] at the products' prices</p>
<form method="post" action="getContractMoney.do">contractNo <input name="contractNo"> <input type="hidden" name="applyerId" value="${applyerId!}"><input type="hidden" name="supplierId" value="${supplierId!}"> <input type="submit" value="getContractMoney"></form>
<form method="post" action="importOrder.do" enctype="multipart/form-data"><input type="file" name="uploadfile_1"> <input type="submit" value="importOrder"></form>
</@m.page>
