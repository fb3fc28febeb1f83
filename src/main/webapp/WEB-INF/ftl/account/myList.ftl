<@m.page title="my accounts">
<form action="myList.do">dateStart <input name="dateStart" value="${condition.dateStart!}"> dateEnd <input name="dateEnd" value="${condition.dateEnd!}"> <input type="submit" value="Search"></form>
<@m.grid rows=page.list cols=["supplierName","applyerName","yearMounth","beginningAmt","endingAmt"]/>
<@m.pager page=page url="myList.do"/>
<p><a href="accountHistory.do">history</a></p>
</@m.page>
