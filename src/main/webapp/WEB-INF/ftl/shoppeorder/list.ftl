<@m.page title="shoppeOrder">
<form action="list.do">no <input name="no" value="${condition.no!}"> state <input name="state" value="${condition.state!}"> <input type="submit" value="查询"></form>
<p><a href="apply.do">新增</a> <a href="listItem.do">items</a> <a href="approves.do">approves</a> <a href="export.do?no=${condition.no!}">export</a></p>
<@m.table rows=orderApplys.list cols=["no","applyerName","dt","quantity","totalMoney","state"]; r><a href="view.do?id=${r.id}">view</a> <a href="apply.do?id=${r.id}">edit</a> <a href="print.do?id=${r.id}">print</a> <a href="del.do?id=${r.id}">del</a> <a href="cancel.do?id=${r.id}">cancel</a></@m.table>
<@m.pager orderApplys "list.do?state=${condition.state!}"/>
</@m.page>
