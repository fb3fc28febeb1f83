<@m.page title="accounts">
<form action="list.do">dateStart <input name="dateStart" value="${condition.dateStart!}"> dateEnd <input name="dateEnd" value="${condition.dateEnd!}"> <input type="submit" value="Search"></form>
<@m.grid rows=page.list cols=["supplierName","applyerName","yearMounth","beginningAmt","endingAmt"]/>
<@m.pager page=page url="list.do"/>
<p><a href="accountHistory.do">history</a></p>
</@m.page>
