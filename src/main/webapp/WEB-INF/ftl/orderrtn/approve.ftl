<@m.page title="rtn approve">
<#assign o=orderApply>
<p>no ${o.no!} · applyer ${o.applyerName!} · state ${o.state!} · totalMoney ${m.cell(o.totalMoney!)}</p>
<p><code>${products!}</code></p>
<@m.form action="approve.do" fields=["id","auditState","auditOpinion"] obj=o json=true/>
</@m.page>
