<@m.page title="products">
<form action="productList.do" method="post">prodname <input name="prodname" value="${condition.prodname!}"> no <input name="no" value="${condition.no!}"> supplierId <input name="supplierId" value="${condition.supplierId!}"> trueorflase <input name="trueorflase" value="${condition.trueorflase!}"> trueorflasedate <input name="trueorflasedate" value="${condition.trueorflasedate!}"> <input type="submit" value="Query"></form>
<p><a href="exportProdExcel.do?prodname=${condition.prodname!}&no=${condition.no!}&trueorflase=${condition.trueorflase!}">Excel</a></p>
<@m.table rows=products.list cols=["prodNo","productName","prodspec","prodtype","subtype","partnerCode","partnerName","invalidDate","isDisaply","isDis","easNo","unitType"]; r></@m.table>
<@m.pager page=products url="productList.do?trueorflase=${condition.trueorflase!}"/>
</@m.page>
