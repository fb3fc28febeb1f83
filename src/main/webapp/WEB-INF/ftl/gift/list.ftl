<@m.page title="Gifts">
<form method="post" action="list.do">clientId <input name="clientId" value="${condition.clientId!}"> <input type="submit" value="Search"></form>
<p><a href="add.do">Add</a> <a href="rowadd.do">Add rows</a> <a href="fastselect.do">Allot to customers</a> <a href="remainderlist.do">Balances</a> <a href="addrebatearea.do">Rebate areas</a> <a href="remainderViolation.do">Violations</a></p>
<@m.grid rows=page.list cols=["giftNo","giftNm","inspectProductNo","clientId","giftId","inspectProduct","startDate","endDate"] links={"View":"view.do","Edit":"edit.do","Delete":"delete.do"}/>
<@m.pager page=page url="list.do?clientId=${condition.clientId!}"/>
</@m.page>
