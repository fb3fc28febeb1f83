<@m.page title="rtn applys">
<form action="applys.do">no <input name="no" value="${condition.no!}"> state <input name="state" value="${condition.state!}"> nature <input name="nature" value="${condition.nature!}"> <input type="submit" value="查询"></form>
<p><a href="apply.do">新增</a> <a href="listExcle.do?no=${condition.no!}">listExcle</a> <a href="annualReport.do">annualReport</a> <a href="orderRtnStart.do">orderRtnStart</a> <a href="amountChange.do">amountChange</a></p>
<@m.table rows=orderApplys.list cols=["no","applyerName","supplierName","dt","quantity","totalMoney","state"]; r><a href="view.do?id=${r.id}">view</a> <a href="rtnView.do?id=${r.id}">rtnView</a> <a href="ScanInfo.do?id=${r.id}">ScanInfo</a> <a href="rtnProductView.do?id=${r.id}">rtnProductView</a> <a href="apply.do?id=${r.id}">edit</a> <a href="export.do?id=${r.id}">export</a> <a href="del.do?id=${r.id}">del</a></@m.table>
<@m.pager orderApplys "applys.do?state=${condition.state!}"/>
</@m.page>
