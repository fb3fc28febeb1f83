<@m.page title="predictAddition">
<form action="applys.do" method="post">applyNo <input name="applyNo" value="${(condition.applyNo)!}"> state <input name="state" value="${(condition.state)!}"> <input type="submit" value="Query"></form>
<p><a href="apply.do">apply</a> <a href="selectPredictConfig.do">selectPredictConfig</a></p>
<@m.table rows=page.list cols=["applyNo","configId","state","productType","applyReason","dealTime"]; r><a href="view.do?id=${r.id}">view</a> <a href="apply.do?id=${r.id}">edit</a> <a href="audit.do?id=${r.id}">audit</a> <a href="cancel.do?id=${r.id}">cancel</a></@m.table>
<@m.pager page=page url="applys.do"/>
</@m.page>
