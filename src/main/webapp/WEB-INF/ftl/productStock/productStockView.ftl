<@m.page title="product stock">
<form action="forwordProductStock.do" method="post">productId <input name="productId" value="${(condition.productId)!}"><#if storagePlaceSwitch == "true"> storagePlace <input name="storagePlace" value="${(condition.storagePlace)!}"></#if> <input type="submit" value="Query"></form>
<#if productResult??><table><#list productResult as k, v><tr><th>${k}</th><td>${m.cell(v!)}</td></tr></#list></table></#if>
<#if orderResult??><@m.grid rows=orderResult.list cols=["no","dt","quantity","state","source","name","orderId"]/></#if>
<#if page??><@m.grid rows=page.list cols=[]/></#if>
</@m.page>
