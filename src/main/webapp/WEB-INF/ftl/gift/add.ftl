<@m.page title="Add gift">
<@m.form action="add.do" fields=["clientId","giftId","inspectProduct","inspectType","giftSource","activity","testMode","startDate","endDate"] json=true/>
<p><a href="list.do">Gifts</a></p>
</@m.page>
