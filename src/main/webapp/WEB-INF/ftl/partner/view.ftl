<@m.page title="partner">
<@m.grid rows=[partner] cols=["no","name","shortName","clientAppNo","parentPartnerName","partnerLevelCode","saleChannelTypeCode","phone","fax","address"]/>
<p>addresses ${addresses!}</p><p>contacts ${contacts!}</p>
<p><a href="editPartner.do?id=${partner.id!}">edit</a> <a href="findRecords.do?id=${partner.id!}">records</a></p>
</@m.page>
