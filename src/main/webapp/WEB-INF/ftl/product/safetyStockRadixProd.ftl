<#include "/product/rows.ftl">
<@m.page title="safety stock by product">
<form action="safetyStockProductRadix.do" method="post">no <input name="no" value="${no!}"> prodname <input name="prodname" value="${(condition.prodname)!}"> <input type="submit" value="Query"></form>
<@rows list=page.list cols=["0.no","0.name","0.spec"]; p><a href="adjustPartner.do?productId=${p.id!}&productNo=${(p.no!)?url('UTF-8')}&productName=${(p.name!)?url('UTF-8')}">partners</a></@rows>
<@m.pager page=page url="safetyStockProductRadix.do?no=${no!}"/>
</@m.page>
