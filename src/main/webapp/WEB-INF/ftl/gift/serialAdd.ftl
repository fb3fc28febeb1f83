<@m.page title="Add a use">
<p>Balance of ${balance.applyerId!}: ${m.cell(balance.allCount!)} / used ${m.cell(balance.useCount!)}</p>
<@m.form action="serialAdd.do" fields=["giftBalanceId","orderNo","useDate","useCount","orderGetCount","remark"] obj={"giftBalanceId":balance.id}/>
<p><a href="seriallist.do?id=${balance.id}">Uses</a></p>
</@m.page>
