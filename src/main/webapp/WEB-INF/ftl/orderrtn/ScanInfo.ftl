<@m.page title="ScanInfo">
<#assign o=orderApply>
<p>no ${o.no!} · applyer ${o.applyerName!} · supplier ${o.supplierName!} · state ${o.state!} · dt ${m.cell(o.dt!)} · ${rtnType!}</p>
<p>totalMoney ${m.cell(o.totalMoney!)} · returnedMoney ${m.cell(o.returnedMoney!)}</p>
<p><code>${products!}</code></p>
<h4>audit</h4><@m.table rows=auditInfos![] cols=["creatorName","opinion","remark","createDt"]; r></@m.table>
<p><a href="ScanInfoToExcel.do?id=${o.id!}">ScanInfoToExcel</a> <a href="applys.do">&lt;</a></p>
</@m.page>
