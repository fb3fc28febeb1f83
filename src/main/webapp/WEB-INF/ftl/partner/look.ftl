<@m.page title="partner">
<@m.grid rows=[partner] cols=["no","name","shortName","clientAppNo","parentPartnerId","partnerLevelCode","saleChannelTypeCode","phone","address","applyType","applyState","opinion"]/>
<p>addresses ${addresses!}</p><p>contacts ${contacts!}</p>
<p><a href="findRecords.do?id=${partner.siebelId!}">records</a></p>
</@m.page>
