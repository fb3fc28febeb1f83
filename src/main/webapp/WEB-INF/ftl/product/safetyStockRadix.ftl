<#include "/product/rows.ftl">
<@m.page title="safety stock by partner">
<form action="safetyStockPartnerRadix.do" method="post">applyerName <input name="applyerName" value="${(condition.applyerName)!}"> <input type="submit" value="Query"></form>
<@rows list=partners.list cols=["0.applyerCode","0.applyerName","0.areaCode"]; c><a href="adjustProduct.do?applyerId=${c.applyerId!}&partnerNum=${(c.applyerCode!)?url('UTF-8')}&partnerName=${(c.applyerName!)?url('UTF-8')}">products</a></@rows>
<@m.pager page=partners url="safetyStockPartnerRadix.do"/>
</@m.page>
