<@m.page title="accounts">
<form action="list.do">dateStart <input name="dateStart" value="${condition.dateStart!}"> dateEnd <input name="dateEnd" value="${condition.dateEnd!}"> <input type="submit" value="Search"></form>
<@m.table rows=page.list cols=["customerNo","customerName","yearMonth","beginningAmt","currentReceiveAmt","currentPaidInAmt","endAmount"]; r>
<#assign q="supplierId=${r.supplierId!}&applyerId=${r.applyerId!}&yearMounth=${r.yearMonth!}">
<a href="viewItme.do?${q}&di=2">items</a> <a href="viewProductItem.do?${q}">products</a> <a href="add.do?${q}&di=2">read</a>
</@m.table>
<@m.pager page=page url="list.do"/>
<p><a href="accountHistory.do">history</a></p>
</@m.page>
