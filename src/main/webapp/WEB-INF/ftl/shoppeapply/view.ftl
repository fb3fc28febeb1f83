<@m.page title="${shoppeApply.subject!}">
<#assign o=shoppeApply>
<p>subject ${o.subject!} · channelType ${o.channelType!} · ${o.province!} ${o.city!} ${o.county!} · storeCount ${m.cell(o.storeCount!)} · amount ${m.cell(o.amount!)} · state ${o.state!} · ${m.cell(o.createTime!)}</p>
<p>remark ${o.remark!} · support ${o.support!}</p>
<@m.table rows=o.shoppeApplyItmes cols=["storeName","storeAddress","storeType","barcode","quantity","retailAmount"]; r></@m.table>
<a href="list.do">&lt;</a>
</@m.page>
