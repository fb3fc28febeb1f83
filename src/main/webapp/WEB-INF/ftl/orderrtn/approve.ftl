<@m.page title="rtn approve">
<#assign o=orderApply>
<p>no ${o.no!} · applyer ${o.applyerName!} · state ${o.state!} · totalMoney ${m.cell(o.totalMoney!)}</p>
<p><code>${products!}</code></p>
<@m.form action="approve.do" fields=["id","no","applyerId","supplierId","nature","contractNo","dt","contacts","phone","shippingAddress","orderContacts","orderPhone","purchaseNo","salesman","remark",
 "predictArriveDt","deliveryLevelCode","orderTypeCode","isReport","taxCode","areaCode","settlementModeCode","deliveryCode","isCreditManaged","overCreditRemark",
 "remainMoney","retunsFullyMoney","retunsOvertopMoney","returnedMoney","freeMoney","fineMoney","amount","inAmount","rtnType","rtn_date","approveRemark","oaIfaceCode"] obj=o json=true>
<p>orderApplyItems <input name="orderApplyItems" data-json size="80" value="${orderApplyItems?html}"></p>
<p><select name="pass"><option value="true">pass</option><option value="false">refuse</option></select></p>
</@m.form>
</@m.page>
