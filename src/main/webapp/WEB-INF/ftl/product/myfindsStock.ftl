<#include "/product/rows.ftl">
<@m.page title="my product stock">
<form action="findMyProductStock.do" method="post">no <input name="no" value="${no!}"> prodname <input name="prodname" value="${prodname!}"> <input type="submit" value="Query"></form>
<p><a href="contractListExcel.do?no=${no!}&prodname=${prodname!}">Excel</a></p>
<@rows list=partners.list cols=["0.no","0.name","0.spec","1.stockMin","1.stockMax","1.divideQuantity","2.quantity"]; p></@rows>
<@m.pager page=partners url="findMyProductStock.do?no=${no!}&prodname=${prodname!}"/>
</@m.page>
