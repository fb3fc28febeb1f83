<#-- The whole return order, its lines and the verdict, as both approvals post them; the nested content adds the approval's own fields -->
<#macro approveForm action fields=[]>
<@m.form action=action fields=["id","no","applyerId","supplierId","nature","contractNo","dt","contacts","phone","shippingAddress","orderContacts","orderPhone","purchaseNo","salesman","remark",
 "predictArriveDt","deliveryLevelCode","orderTypeCode","isReport","taxCode","areaCode","settlementModeCode","deliveryCode","isCreditManaged","overCreditRemark",
 "remainMoney","retunsFullyMoney","retunsOvertopMoney","returnedMoney","freeMoney","fineMoney","amount"] + fields + ["rtn_date","approveRemark","oaIfaceCode"] obj=orderApply json=true>
<#nested>
<p>orderApplyItems <input name="orderApplyItems" data-json size="80" value="${orderApplyItems?html}"></p>
<p><select name="pass"><option value="true">pass</option><option value="false">refuse</option></select></p>
</@m.form>
</#macro>
