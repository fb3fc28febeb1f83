<@m.page title="accounts">
<form action="myList.do">dateStart <input name="dateStart" value="${condition.dateStart!}"> dateEnd <input name="dateEnd" value="${condition.dateEnd!}"> <input type="submit" value="Search"></form>
<@m.table rows=page.list cols=["customerNo","customerName","yearMonth","beginningAmt","currentReceiveAmt","currentPaidInAmt","endAmount"]; r>
<#assign q="supplierId=${r.supplierId!}&applyerId=${r.applyerId!}&yearMounth=${r.yearMonth!}">
<a href="viewItme.do?${q}&di=1">items</a> <a href="viewProductItem.do?${q}">products</a> <a href="add.do?${q}&di=1">read</a>
</@m.table>
<@m.pager page=page url="myList.do"/>
<p><a href="accountHistory.do">history</a></p>
</@m.page>
