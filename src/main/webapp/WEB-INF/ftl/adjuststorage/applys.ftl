<@m.page title="adjust stock">
<form action="applys.do" method="post">adjustNumber <input name="adjustNumber" value="${(condition.adjustNumber)!}"> state <select name="state"><option></option><option>0</option><option>1</option></select> <input type="submit" value="Query"></form>
<p><a href="apply.do">import</a> <a href="batch.do">add</a></p>
<@m.table rows=page.list cols=["adjustNumber","adjustType","storageId","state","fileName","remark","createDt"]; r><a href="view.do?id=${r.id}">view</a> <#if r.state! == "0"><a href="audit.do?id=${r.id}">audit</a> <a href="del.do?id=${r.id}">del</a></#if></@m.table>
<@m.pager page=page url="applys.do?adjustNumber=${(condition.adjustNumber)!}"/>
</@m.page>
