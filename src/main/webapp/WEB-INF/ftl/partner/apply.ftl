<@m.page title="partner apply">
<@m.form action="apply.do" json=true obj=partner fields=["id","no","name","shortName","clientAppNo","parentPartnerId","bigAreaCode","areaCode","partnerLevelCode","saleChannelTypeCode","orgTypeCode","provinceCode","cityCode","countyCode","phone","fax","address","isReport","applyState"]>
<p>addresses <textarea name="addresses">${addresses!}</textarea></p>
<p>contacts <textarea name="contacts">${contacts!}</textarea></p>
</@m.form>
</@m.page>
