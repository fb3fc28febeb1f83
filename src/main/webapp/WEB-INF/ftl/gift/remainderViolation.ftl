<@m.page title="Balance violations">
<form method="get" action="remainderViolation.do">applyerId <input name="applyerId" value="${condition.applyerId!}"> <input type="submit" value="Search"></form>
<p><a href="addRemainderViolation.do">Add</a></p>
<@m.grid rows=page.list cols=["partner_id","ratio","state","start_date","end_date"] links={"Edit":"editRemainderViolation.do"}/>
<@m.pager page=page url="remainderViolation.do?applyerId=${condition.applyerId!}"/>
</@m.page>
