<@m.page title="predictReport">
<form action="list.do" method="post">predictDate <input type="date" name="predictDate" value="${(condition.predictDate?string("yyyy-MM-dd"))!}"> productId <input name="productId" value="${(condition.productId)!}"> <input type="submit" value="Query"></form>
<form action="listCustomerExcel.do" method="post">predictDate <input type="date" name="predictDate" value="${(condition.predictDate?string("yyyy-MM-dd"))!}"> productId <input name="productId" value="${(condition.productId)!}"> <input type="submit" value="Excel"></form>
<@m.table rows=page.list cols=["partnerId","productId","customerQuantity","realQuantity","customerRate","companyQuantity","companyRate"]/>
</@m.page>
