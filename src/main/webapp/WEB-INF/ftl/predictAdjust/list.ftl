<@m.page title="predictAdjust">
<form action="list.do" method="post">configNo <input name="configNo" value="${(condition.configNo)!}"> configName <input name="configName" value="${(condition.configName)!}"> state <input name="state" value="${(condition.state)!}"> <input type="submit" value="Query"></form>
<@m.table rows=page.list cols=["configNo","configName","state","startDate","endDate","predictDate","rollMonth"]; r><a href="view.do?configId=${r.id}">view</a> <a href="adjust.do?configId=${r.id}">adjust</a> <a href="audit.do?configId=${r.id}">audit</a> <a href="exportExcels.do?configId=${r.id}">exportExcels</a></@m.table>
<@m.pager page=page url="list.do?state=${(condition.state)!}"/>
</@m.page>
