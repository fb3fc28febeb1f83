<@m.page title="${orderApply.no!}">
<#assign o=orderApply>
<p>no ${o.no!} · applyer ${o.applyerName!} · supplier ${o.supplierName!} · state ${o.state!} · dt ${m.cell(o.dt!)} · contractNo ${o.contractNo!}</p>
<p>contacts ${o.contacts!} · phone ${o.phone!} · address ${o.shippingAddress!} · totalMoney ${m.cell(o.totalMoney!)} · remainMoney ${m.cell(o.remainMoney!)}</p>
<table><tr><th>product</th><th>quantity</th><th>price</th></tr><#list o.orderApplyItems![] as i><tr><td>${i.productName!i.productId!}</td><td>${m.cell(i.quantity!)}</td><td>${m.cell(i.price!)}</td></tr></#list></table>
<h4>audit</h4><@m.table rows=auditInfos![] cols=["creatorName","opinion","remark","createDt"]; r></@m.table>
<p><a href="print.do?id=${o.id!}">print</a> <a href="applys.do">&lt;</a></p>
</@m.page>
