<@m.page title="Add gift balance">
<@m.form action="remainderadd.do" fields=["applyerId","giftType","allCount"]/>
<p><a href="remainderlist.do">Balances</a></p>
</@m.page>
