<@m.page title="Uses of the discount">
<@m.grid rows=list cols=["orderNo","indentApplyId","withheldMoney","state","revokeDt"]/>
<p><a href="viewHistoryadd.do?id=${id!}">Add</a> <a href="list.do">Discounts</a></p>
</@m.page>
