<@m.page title="allot">
<form action="list.do">allotName <input name="allotName" value="${condition.allotName!}"> applyerId <input name="applyerId" value="${condition.applyerId!}"> productId <input name="productId" value="${condition.productId!}"> <input type="submit" value="查询"></form>
<p><a href="save.do">新增</a> <a href="add.do">Excel 新增</a></p>
<@m.table rows=page.list cols=["allotName","allotType","startDate","endDate","showQuantity"]; r><a href="look.do?id=${r.id}">look</a> <a href="lookNew.do?id=${r.id}">lookNew</a> <a href="edit.do?id=${r.id}">edit</a> <a href="batchEdit.do?id=${r.id}&allotType=${r.allotType!}">batchEdit</a> <a href="viewHistory.do?id=${r.id}">history</a> <a href="exportExcel.do?id=${r.id}&allotType=${r.allotType!}">Excel</a> <a href="../allotRegion/view.do?allotId=${r.id}">region</a> <a href="delete.do?id=${r.id}">delete</a></@m.table>
<@m.pager page "list.do"/>
</@m.page>
