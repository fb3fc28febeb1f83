<@m.page title="Products for special rules">
<form method="post" action="findProduct.do">no <input name="no" value="${no!}"> name <input name="prodname" value="${condition.prodname!}"> <input type="submit" value="Search"></form>
<#assign p=page!partners>
<table><tr><th>no</th><th>name</th><th>spec</th><th></th></tr>
<#list p.list as r><#assign pr=r?is_sequence?then(r[0],r)><tr><td>${pr.no!}</td><td>${pr.name!}</td><td>${pr.spec!}</td><td><a href="allotPartners.do?id=${pr.id}">Customers</a></td></tr></#list></table>
<@m.pager page=p url="findProduct.do?no=${no!}"/>
</@m.page>
