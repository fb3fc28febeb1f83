<@m.page title="order lines">
<form action="delOutProductList.do" method="post">scanOrderId <input name="scanOrderId"> scanOrderNumber <input name="scanOrderNumber"> productNo <input name="productNo"> productName <input name="productName"> <input type="submit" value="Query"></form>
<table><tr><#list ["scanOrderLineId","itemNumber","uom","orderQuantity","shipQuantity","salePrice","createdBy","lastUpdate","scanOrderId"] as c><th>${c}</th></#list><th></th></tr>
<#list page.list as r><tr><#list r as v><td>${m.cell(v!)}</td></#list><td><a href="delOutProduct.do?scanOrderLineId=${r[0]!}">delOutProduct</a></td></tr></#list></table>
<@m.pager page=page url="delOutProductList.do"/>
</@m.page>
