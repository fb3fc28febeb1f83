<@m.page title="Edit gift">
<@m.form action="edit.do" fields=["id","clientId","giftId","inspectProduct","inspectType","giftSource","activity","testMode","startDate","endDate"] obj=master json=true/>
<p><a href="list.do">Gifts</a></p>
</@m.page>
