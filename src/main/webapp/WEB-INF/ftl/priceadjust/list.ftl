<@m.page title="priceAdjust">
<form action="list.do" method="post">adjustmentName <input name="adjustmentName" value="${(condition.adjustmentName)!}"> <input type="submit" value="Query"></form>
<p><a href="add.do">add (import)</a> <a href="save.do">add</a> <a href="exportExcel.do?adjustmentName=${(condition.adjustmentName)!}">exportExcel</a></p>
<@m.table rows=page.list cols=["adjustmentName","state","startDate","endDate"]; r><a href="edit.do?id=${r.id}">edit</a> <a href="exportExcel.do?id=${r.id}">export</a> <a href="delete.do?id=${r.id}">end</a> <a href="del.do?id=${r.id}">del</a></@m.table>
<@m.pager page=page url="list.do?adjustmentName=${(condition.adjustmentName)!}"/>
</@m.page>
