<@m.page title="stock">
<form action="queryStorageNew.do" method="post">name <input name="name"> no <input name="no"> type <input name="type"> <input type="submit" value="Query"></form>
<table><tr><th>no</th><th>name</th><th>quantity</th></tr>
<#list productList as p><tr><td>${p.no!}</td><td>${p.name!}</td><td>${m.cell((productStockQuantityMap[p.no!""])!0)}</td></tr></#list></table>
</@m.page>
