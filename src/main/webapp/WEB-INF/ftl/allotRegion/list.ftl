<@m.page title="allotRegion">
<form action="list.do">allotName <input name="allotName" value="${condition.allotName!}"> <input type="submit" value="查询"></form>
<@m.table rows=page.list cols=["allotName","bigAreaId","areaId","startDate","endDate","createDate"]; r><a href="view.do?allotId=${r.allotId!}&bigAreaId=${r.bigAreaId!}&areaId=${r.areaId!}">view</a> <a href="preAllotPartner.do?allotId=${r.allotId!}&bigAreaId=${r.bigAreaId!}&areaId=${r.areaId!}">allot</a></@m.table>
<@m.pager page "list.do"/>
</@m.page>
