<@m.page title="client edit">
<@m.grid rows=[partnerShop] cols=["name","no","orgtype"]/>
<@m.form action="editPartner.do" json=true obj=(customer!{}) fields=["id","parentPartnerId","bigAreaCode","areaCode","creditLevelCode","settlementModeCode","currencyCode","orderTypeCode","rtnOrderTypeCode","invoiceTypeCode","deliveryCode"]>
<p>addresses <textarea name="addresses">${addresses!"[]"}</textarea></p>
<p>contacts <textarea name="contacts">${contacts!"[]"}</textarea></p>
</@m.form>
</@m.page>
