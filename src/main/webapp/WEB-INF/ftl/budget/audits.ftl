<@m.page title="budget audits">
<form action="audits.do">target <input name="target" value="${condition.target!}"> year <input name="year" value="${condition.year!}"> state <input name="state" value="${condition.state!}"> auditType <input name="auditType" value="${condition.auditType!}"> <input type="submit" value="查询"></form>
<@m.grid rows=budgets.list cols=["target","year","brand","state","remark"] links={"审核":"audit.do","查看":"view.do"}/>
<@m.pager budgets "audits.do"/>
</@m.page>
