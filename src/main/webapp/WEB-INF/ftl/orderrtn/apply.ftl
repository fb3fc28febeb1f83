<@m.page title="rtn apply">
<p>applyer ${applyerId!} · supplier ${supplierId!} · contract ${(contract.pactNo)!} · contracts <code>${contracts!}</code></p>
<p>products: <code>${products!}</code></p>
<@m.form action="apply.do" fields=["id","applyerId","supplierId","contractNo","contacts","phone","shippingAddress","remark","submitType","orderApplyItems"] obj=orderApply json=true/>
<form method="post" action="getContractMoney.do">contractNo <input name="contractNo"> <input type="hidden" name="applyerId" value="${applyerId!}"><input type="hidden" name="supplierId" value="${supplierId!}"> <input type="submit" value="getContractMoney"></form>
<form method="post" action="importOrder.do" enctype="multipart/form-data"><input type="file" name="uploadfile_1"> <input type="submit" value="importOrder"></form>
</@m.page>
