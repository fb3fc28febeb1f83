<@m.page title="rtn approve">
<#assign o=orderApply>
<p>no ${o.no!} · applyer ${o.applyerName!} · state ${o.state!} · totalMoney ${m.cell(o.totalMoney!)}</p>
<p><code>${products!}</code></p>
<#include "/orderrtn/approveForm.ftl">
<@approveForm action="approve.do" fields=["inAmount","rtnType"]/>
</@m.page>
