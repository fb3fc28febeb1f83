<@m.page title="partner edit">
<@m.form action="editPartner.do" json=true obj=partner fields=["id","no","name","shortName","clientAppNo","parentPartnerId","partnerLevelCode","saleChannelTypeCode","orgTypeCode","provinceCode","cityCode","countyCode","phone","fax","address","isReport","delIds"]>
<p>addresses <textarea name="addresses">${addresses!}</textarea></p>
<p>contacts <textarea name="contacts">${contacts!}</textarea></p>
</@m.form>
</@m.page>
