<@m.page title="Edit free gift balance">
<@m.form action="remainderedit.do" fields=["id","giftType","initCount","initAmount"] obj=entity/>
<p><a href="remainderlist.do">Balances</a></p>
</@m.page>
