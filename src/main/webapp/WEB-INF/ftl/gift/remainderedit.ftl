<@m.page title="Edit gift balance">
<@m.form action="remainderedit.do" fields=["id","giftType","allCount"] obj=entity/>
<p><a href="remainderlist.do">Balances</a></p>
</@m.page>
