<@m.page title="applys">
<form action="applys.do">no <input name="no" value="${condition.no!}"> state <input name="state" value="${condition.state!}"> nature <input name="nature" value="${condition.nature!}"> <input type="submit" value="查询"></form>
<p><a href="apply.do">新增</a> <a href="importOrder.do">importOrder</a> <a href="proPrice.do">proPrice</a> <a href="selApplys.do">selApplys</a> <a href="exportOrderSummaryExcel.do?no=${condition.no!}">exportOrderSummaryExcel</a></p>
<@m.table rows=orderApplys.list cols=["no","applyerName","supplierName","dt","quantity","totalMoney","state"]; r><a href="view.do?id=${r.id}">view</a> <a href="viewAll.do?id=${r.id}">viewAll</a> <a href="apply.do?id=${r.id}">edit</a> <a href="print.do?id=${r.id}">print</a> <a href="exportExcel.do?id=${r.id}">excel</a> <a href="del.do?id=${r.id}">del</a> <a href="cancel.do?id=${r.id}">cancel</a></@m.table>
<@m.pager orderApplys "applys.do?state=${condition.state!}"/>
</@m.page>
