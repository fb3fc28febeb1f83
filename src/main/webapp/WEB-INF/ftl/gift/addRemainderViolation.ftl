<@m.page title="Add balance violation">
<@m.form action="addRemainderViolation.do" fields=["applyerId","rebate","state","startDate","endDate"] obj={"state":"Y"}/>
<p><a href="remainderViolation.do">Violations</a></p>
</@m.page>
