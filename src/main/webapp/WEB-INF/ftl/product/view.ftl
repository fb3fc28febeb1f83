<#include "/product/rows.ftl">
<@m.page title="product">
<@rows list=product cols=["0.no","0.name","0.spec","0.typeName","0.subTypeName","0.price","0.unitName","1.batchNo"]; p></@rows>
</@m.page>
