<@m.page title="partner add">
<p>${prefix!}</p>
<@m.form action="add.do" json=true obj=partner fields=["no","name","shortName","clientAppNo","parentPartnerId","partnerLevelCode","saleChannelTypeCode","orgTypeCode","relatedDelearId","provinceCode","cityCode","countyCode","phone","fax","address","isReport"]>
<p>addresses <textarea name="addresses">${addresses!}</textarea></p>
<p>contacts <textarea name="contacts">${contacts!}</textarea></p>
</@m.form>
</@m.page>
