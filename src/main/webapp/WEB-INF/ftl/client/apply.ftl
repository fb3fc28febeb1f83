<@m.page title="client apply">
<#if partnerShop??><@m.grid rows=[partnerShop] cols=["id","name","no","orgtype","parentPartnerId"]/></#if>
<p><a href="AJAXPartner.do?id=${(partnerShop.id)!}">partner data</a></p>
<@m.form action="apply.do" json=true obj=(customer!{}) fields=["id","parentPartnerId","bigAreaCode","areaCode","saleChannelTypeCode","partnerLevelCode","creditLevelCode","settlementModeCode","currencyCode","orderTypeCode","rtnOrderTypeCode","invoiceTypeCode","deliveryCode"]>
<p>addresses <textarea name="addresses">${addresses!"[]"}</textarea></p>
<p>contacts <textarea name="contacts">${contacts!"[]"}</textarea></p>
</@m.form>
</@m.page>
