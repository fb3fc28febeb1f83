<@m.page title="budget audit">
<@m.grid rows=[budget] cols=["target","year","brand","state","remark"]/>
<form method="post" action="audit.do"><input type="hidden" name="id" value="${budget.id}">
<select name="state"><option value="2">通过</option><option value="3">不通过</option></select> remark <input name="remark"> <input type="submit" value="审核"></form>
</@m.page>
