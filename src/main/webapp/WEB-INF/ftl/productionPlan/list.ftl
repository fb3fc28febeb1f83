<@m.page title="productionPlan">
<form action="list.do" method="post">planNo <input name="planNo" value="${(condition.planNo)!}"> state <input name="state" value="${(condition.state)!}"> startDate <input type="date" name="startDate"> endDate <input type="date" name="endDate"> <input type="submit" value="Query"></form>
<p><a href="apply.do">apply</a></p>
<@m.table rows=page.list cols=["planNo","planName","planType","state","configId","createDate","lastUpdateDate","remark"]; r><a href="view.do?id=${r.id}">view</a> <a href="edit.do?id=${r.id}">edit</a> <a href="approve.do?id=${r.id}">approve</a> <a href="del.do?id=${r.id}">del</a> <a href="exportProductionPlanExcel.do?planId=${r.id}&configId=${r.configId!}">export</a> <a href="exportExcelApproveNew.do?planId=${r.id}&configIds=${r.configId!}">exportApprove</a></@m.table>
<@m.pager page=page url="list.do?planNo=${(condition.planNo)!}"/>
</@m.page>
