<@m.page title="Changes of the rebate">
<@m.grid rows=list cols=["orderNo","indentApplyId","withheldMoney","state","revokeDt"]/>
<p><a href="viewHistoryadd.do?id=${id!}">Add</a> <a href="list.do">Rebates</a></p>
</@m.page>
