<#include "/product/rows.ftl">
<@m.page title="products of ${name!}">
<form action="allotProductsQ.do" method="post"><input type="hidden" name="applyerId" value="${applyerId!}"><input type="hidden" name="id" value="${id!}">no <input name="no" value="${(condition.no)!}"> prodname <input name="prodname" value="${(condition.prodname)!}"> <input type="submit" value="Query"></form>
<#assign l=partners?is_sequence?then(partners, partners.list)>
<@rows list=l cols=["0.no","0.name","0.spec","1.isDisplay","1.invalidDt","1.stockMin","1.stockMax"]; p>${p.id!}</@rows>
<#if partners.list??><@m.pager page=partners url="allotProductsQ.do?applyerId=${applyerId!}&id=${id!}"/></#if>
<p>ids are product ids joined by ":"</p>
<#list ["allotProducts","abateProducts"] as a><form action="${a}.do" method="post"><input type="hidden" name="applyerId" value="${applyerId!}">id <input name="id"> <input type="submit" value="${a}"></form></#list>
<form action="openStockAll.do" method="post"><input type="hidden" name="id" value="${applyerId!}"><input type="hidden" name="flag" value="partner"><input type="submit" value="openStockAll"></form>
<form action="DistribusbmitAll.do" method="post">partnerProducts[0].id <input name="partnerProducts[0].id"> stockMin <input name="partnerProducts[0].stockMin"> stockMax <input name="partnerProducts[0].stockMax"> divideQuantity <input name="partnerProducts[0].divideQuantity"> <input type="submit" value="DistribusbmitAll"></form>
<p>${plist!}</p>
</@m.page>
