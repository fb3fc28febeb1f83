<@m.page title="budget">
<form action="list.do">target <input name="target" value="${condition.target!}"> year <input name="year" value="${condition.year!}"> state <input name="state" value="${condition.state!}"> <input type="submit" value="查询"></form>
<p><a href="apply.do">新增</a> <a href="audits.do">审核</a></p>
<@m.grid rows=budgets.list cols=["target","year","brand","state","remark"] links={"编辑":"apply.do","查看":"view.do","组织":"orgList.do?budgetId=","合计":"allList.do?budgetId=","删除":"del.do"}/>
<@m.pager budgets "list.do"/>
</@m.page>
