<@m.page title="shoppeOrder approve">
<#assign o=orderApply>
<p>no ${o.no!} · applyer ${o.applyerName!} · state ${o.state!} · items <code>${orderApplyItems!}</code></p>
<@m.form action="approve.do" fields=["id","auditState","auditOpinion"] obj=o json=true/>
</@m.page>
