<@m.page title="sfaOrder">
<form action="sfaOrderList.do">no <input name="no" value="${condition.no!}"> state <input name="state" value="${condition.state!}"> <input type="submit" value="查询"></form>
<@m.table rows=page.list cols=["sfaOrderNum","orderStatus","orderIfaceStatus"]; r><a href="view.do?id=${r.id}">view</a> <a href="viewDetail.do?id=${r.id}">detail</a> <a href="viewDetail.do?id=${r.id}&submitType=approve">approve</a> <a href="print.do?id=${r.id}">print</a></@m.table>
<@m.pager page "sfaOrderList.do?state=${condition.state!}"/>
</@m.page>
