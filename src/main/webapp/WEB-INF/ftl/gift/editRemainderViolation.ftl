<@m.page title="Edit balance violation">
<form method="post" action="addRemainderViolation.do"><input type="hidden" name="id" value="${master.id}"><input type="hidden" name="activity" value="${master.partner_id!}">
<p>rebate <input name="rebate" value="${master.ratio!}"></p><p>state <select name="state">${state_option}</select></p>
<p>startDate <input name="startDate" value="${m.cell(master.start_date!)}"></p><p>endDate <input name="endDate" value="${m.cell(master.end_date!)}"></p>
<input type="submit" value="OK"></form>
<p><a href="remainderViolation.do">Violations</a></p>
</@m.page>
