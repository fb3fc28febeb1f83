<#include "/product/rows.ftl">
<@m.page title="customers">
<form action="findApplyer.do" method="post">applyerName <input name="applyerName" value="${(condition.applyerName)!}"> <input type="submit" value="Query"></form>
<@rows list=partners.list cols=["0.applyerCode","0.applyerName","0.areaCode","0.bigAreaCode"]; c><a href="allotProductsQ.do?applyerId=${c.applyerId!}&id=${c.id!}&partnerno=${c.applyerCode!}">products</a></@rows>
<@m.pager page=partners url="findApplyer.do"/>
</@m.page>
