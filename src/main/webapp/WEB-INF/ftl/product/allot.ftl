<#include "/product/rows.ftl">
<@m.page title="allot ${no!} ${name!}">
<form action="allotPartners.do" method="post"><input type="hidden" name="id" value="${prodno}">applyerName <input name="applyerName" value="${(con.applyerName)!}"> <input type="submit" value="Query"></form>
<@rows list=partners.list cols=["0.applyerCode","0.applyerName","1.isDisplay","1.invalidDt","1.stockMin","1.stockMax","1.divideQuantity"]; c><input type="checkbox" value="${c.applyerId!}"> ${c.applyerId!}</@rows>
<@m.pager page=partners url="allotPartners.do?id=${prodno}"/>
<p>ids are customer ids joined by ":"</p>
<#list ["allotProduct","abateProduct","openStock","closeStock"] as a><form action="${a}.do" method="post"><input type="hidden" name="prodno" value="${prodno}"><input type="hidden" name="flag" value="customer">id <input name="id"> <input type="submit" value="${a}"></form></#list>
<form action="openStockAll.do" method="post"><input type="hidden" name="id" value="${prodno}"><input type="hidden" name="prodno" value="${prodno}"><input type="hidden" name="flag" value="customer"><input type="submit" value="openStockAll"></form>
<form action="Distribusbmit.do" method="post">id <input name="id"> min <input name="min"> max <input name="max"> divideQuantity <input name="divideQuantity"> invalidDt <input type="date" name="invalidDt"> <input type="submit" value="Distribusbmit"></form>
<p>${plist!}</p><p><a href="findProduct.do">products</a></p>
</@m.page>
