<@m.page title="Add a change">
<p>Balance of ${balance.applyerId!} (${balance.giftType!})</p>
<@m.form action="serialAdd.do" fields=["giftBalanceId","orderNo","useDate","orderGetCount","orderGetAmount","useCount","useAmount","remark"] obj={"giftBalanceId":balance.id}/>
<p><a href="seriallist.do?id=${balance.id}">Changes</a></p>
</@m.page>
