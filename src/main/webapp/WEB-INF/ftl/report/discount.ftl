<@m.page title="discount">
<h3>gift</h3><@m.table rows=con.gift cols=["applyerId","giftType","allCount","useCount"]; r></@m.table>
<h3>free</h3><@m.table rows=con.free cols=["applyerId","giftType","initCount","extendCount","useCount","initAmount","extendAmount","useAmount"]; r></@m.table>
<h3>rebate</h3><@m.table rows=con.intreb cols=["applyerId","moneyType","producttype","rebateMoney","withheldMoney"]; r></@m.table>
<h3>area</h3><@m.table rows=con.rebate cols=["created","endDate","rebateMoney","withheldMoney"]; r></@m.table>
</@m.page>
