<@m.page title="account history">
<form action="accountHistory.do">dateStart <input name="dateStart" value="${condition.dateStart!}"> dateEnd <input name="dateEnd" value="${condition.dateEnd!}"> custNo <input name="custNo" value="${condition.custNo!}"> <input type="submit" value="Search"></form>
<@m.grid rows=page.list cols=["supplierId","applyerId","yearMonth","createDt"]/>
<@m.pager page=page url="accountHistory.do"/>
</@m.page>
