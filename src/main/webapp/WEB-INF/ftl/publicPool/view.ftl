<@m.page title="public pool">
<@m.grid rows=[publicPool] cols=["code","name","ratio","createDt"]/>
<@m.grid rows=publicPool.partnerList cols=["allotId","allotName","allotType"]/>
<p><a href="detailItems.do?publicPoolId=${publicPool.rowId!}">items</a></p>
</@m.page>
