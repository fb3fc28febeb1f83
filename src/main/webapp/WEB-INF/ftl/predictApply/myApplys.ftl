<@m.page title="myApplys">
<form action="myApplys.do" method="post">applyNo <input name="applyNo" value="${(condition.applyNo)!}"> state <input name="state" value="${(condition.state)!}"> <input type="submit" value="Query"></form>
<p><a href="myApply.do">myApply</a> <a href="apply.do">apply</a> <a href="customerApplys.do">customerApplys</a> <a href="selectPredictConfig.do">selectPredictConfig</a></p>
<@m.table rows=page.list cols=["applyNo","applyerId","supplierId","configId","state"]; r><a href="view.do?id=${r.id}">view</a> <a href="myApply.do?id=${r.id}">edit</a> <a href="audit.do?id=${r.id}">audit</a></@m.table>
<@m.pager page=page url="myApplys.do"/>
</@m.page>
