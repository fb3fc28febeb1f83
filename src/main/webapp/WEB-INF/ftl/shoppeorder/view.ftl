<@m.page title="${orderApply.no!}">
<#assign o=orderApply>
<p>no ${o.no!} · applyer ${o.applyerName!} · state ${o.state!} · dt ${m.cell(o.dt!)} · contract ${(contract.pactNo)!} · totalMoney ${m.cell(o.totalMoney!)}</p>
<@m.table rows=o.shoppeOrderItems![] cols=["productId","quantity","price"]; r></@m.table>
<a href="list.do">&lt;</a>
</@m.page>
