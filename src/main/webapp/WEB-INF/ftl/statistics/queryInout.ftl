<@m.page title="in/out">
<form action="queryInout.do" method="post">productNo <input name="productNo" value="${condition.productNo!}"> productBatchId <input name="productBatchId" value="${condition.productBatchId!}"> type <input name="type" value="${condition.type!}"> orderId <input name="orderId" value="${condition.orderId!}"> startDate <input name="startDate" value="${m.cell(condition.startDate!)}"> endDate <input name="endDate" value="${m.cell(condition.endDate!)}"> <input type="submit" value="Query"></form>
<@m.table rows=page.list cols=["businessDate","businessType","receiptsId","productNo","productName","productBatchId","businessQuantity","productUnit"]; r></@m.table>
<@m.pager page=page url="queryInout.do?productNo=${condition.productNo!}"/>
</@m.page>
