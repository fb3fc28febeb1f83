<@m.page title="budget">
<@m.grid rows=[budget] cols=["target","year","brand","state","remark","auditDt"]/>
<@m.grid rows=budget.list![] cols=["type","subType","channelId","bigareaId","areaId","sellerId","customerId","amount","usedAmount","state"]/>
<a href="list.do">&lt;</a>
</@m.page>
