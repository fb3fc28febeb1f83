<@m.page title="public pool items">
<p>total ${m.cell(totalAmount!)} used ${m.cell(useAmount!)} <a href="excel.do?publicPoolId=${publicPoolId!}">excel</a></p>
<@m.grid rows=page.list cols=["customerName","businessNo","typeName","amount","date"]/>
<@m.pager page=page url="detailItems.do?publicPoolId=${publicPoolId!}"/>
</@m.page>
