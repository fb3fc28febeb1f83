<@m.page title="balanceApprove">
<#assign o=orderApply>
<p>no ${o.no!} · applyer ${o.applyerName!} · state ${o.state!} · totalMoney ${m.cell(o.totalMoney!)} · upUseAmount ${m.cell(upUseAmount!)} · upRtnAmount ${m.cell(upRtnAmount!)} · upInAmount ${m.cell(upInAmount!)}</p>
<p><code>${products!}</code></p>
<@m.form action="balanceApprove.do" fields=["id","no","applyerId","supplierId","nature","contractNo","dt","contacts","phone","shippingAddress","orderContacts","orderPhone","purchaseNo","salesman","remark",
 "predictArriveDt","deliveryLevelCode","orderTypeCode","isReport","taxCode","areaCode","settlementModeCode","deliveryCode","isCreditManaged","overCreditRemark",
 "remainMoney","retunsFullyMoney","retunsOvertopMoney","returnedMoney","freeMoney","fineMoney","amount","rtn_date","approveRemark","oaIfaceCode"] obj=o json=true>
<p>inAmount <input name="inAmount" value="${m.cell(upInAmount!)}"></p>
<p>rtnType <select name="rtnType"><option value="${(o.rtnType!)?html}">${(o.rtnType!)?html}</option>${rtnType!}</select></p>
<p>orderApplyItems <input name="orderApplyItems" data-json size="80" value="${orderApplyItems?html}"></p>
<p><select name="pass"><option value="true">pass</option><option value="false">refuse</option></select></p>
</@m.form>
<form method="post" action="importOrderBalance.do" enctype="multipart/form-data"><input type="hidden" name="approverId" value="${approverId!}"><input type="file" name="file"> <input type="submit" value="importOrderBalance"></form>
</@m.page>
