<@m.page title="balanceApprove">
<#assign o=orderApply>
<p>no ${o.no!} · applyer ${o.applyerName!} · state ${o.state!} · totalMoney ${m.cell(o.totalMoney!)} · upUseAmount ${m.cell(upUseAmount!)} · upRtnAmount ${m.cell(upRtnAmount!)} · upInAmount ${m.cell(upInAmount!)}</p>
<p><code>${products!}</code></p>
<#include "/orderrtn/approveForm.ftl">
<@approveForm action="balanceApprove.do">
<p>inAmount <input name="inAmount" value="${m.cell(upInAmount!)}"></p>
<p>rtnType <select name="rtnType"><option value="${(o.rtnType!)?html}">${(o.rtnType!)?html}</option>${rtnType!}</select></p>
</@approveForm>
<form method="post" action="importOrderBalance.do" enctype="multipart/form-data"><input type="hidden" name="approverId" value="${approverId!}"><input type="file" name="file"> <input type="submit" value="importOrderBalance"></form>
</@m.page>
