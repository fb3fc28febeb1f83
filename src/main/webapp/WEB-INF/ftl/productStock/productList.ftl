<@m.page title="order lines">
<form action="delOutProductList.do" method="post">scanOrderId <input name="scanOrderId"> scanOrderNumber <input name="scanOrderNumber"> productNo <input name="productNo"> productName <input name="productName"> <input type="submit" value="Query"></form>
<table><tr><#list ["scanOrderLineId","itemNumber","uom","orderQuantity","shipQuantity","salePrice","createdBy","lastUpdate","scanOrderId"] as c><th>${c}</th></#list><th></th></tr>
<#list page.list as r><tr><#list ["scanOrderLineId","itemNumber","itemuUom","orderQuantity","shipQuantity","salePrice","createdByName","lastUpdateDate","scanOrderId"] as c><td>${m.cell(r[c]!)}</td></#list><td><a href="delOutProduct.do?scanOrderLineId=${r.scanOrderLineId!}">delOutProduct</a></td></tr></#list></table>
<@m.pager page=page url="delOutProductList.do"/>
</@m.page>
