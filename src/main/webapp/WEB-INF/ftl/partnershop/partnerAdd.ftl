<@m.page title="partner apply">
<p>${currentPartner.name!}</p>
<@m.form action="apply.do" json=true obj=partner fields=["id","no","name","shortName","clientAppNo","partnerLevelCode","saleChannelTypeCode","bigAreaCode","areaCode","phone","address","applyType","applyState"]/>
</@m.page>
