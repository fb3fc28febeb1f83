<@m.page title="balanceApprove">
<#assign o=orderApply>
<p>no ${o.no!} · applyer ${o.applyerName!} · ${rtnType!} · upUseAmount ${m.cell(upUseAmount!)} · upRtnAmount ${m.cell(upRtnAmount!)} · upInAmount ${m.cell(upInAmount!)}</p>
<p><code>${products!}</code></p>
<@m.form action="balanceApprove.do" fields=["id","auditState","auditOpinion"] obj=o json=true/>
<form method="post" action="importOrderBalance.do" enctype="multipart/form-data"><input type="hidden" name="approverId" value="${approverId!}"><input type="file" name="file"> <input type="submit" value="importOrderBalance"></form>
</@m.page>
