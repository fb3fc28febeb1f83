<@m.page title="apply">
<#assign o=orderApply>
<p>applyer ${o.applyerName!} · supplier ${o.supplierName!} · contract ${(contract.pactNo)!}</p>
<p>products: <code>${products!}</code></p>
<@m.form action="apply.do" fields=["id","applyerId","supplierId","contacts","phone","shippingAddress","remark","submitType","orderApplyItems"] obj=o json=true/>
<p>orderApplyItems: [{"productId":"...","quantity":1}]; submitType: 0 draft, 1 submit</p>
<form method="post" action="importOrder.do" enctype="multipart/form-data">productno, quantity (xls) <input type="file" name="uploadfile_1"> <input type="submit" value="importOrder"></form>
</@m.page>
