<@m.page title="${orderApply.no!}">
<h3>${orgName!}</h3>
<p>${orderApply.no!} <#if path??><img src="${springMacroRequestContext.contextPath}/${path}" alt="${orderApply.no!}"/></#if></p>
<#if noPath??><p>${orderApply.clientAppNo!} <img src="${springMacroRequestContext.contextPath}/${noPath}" alt="${orderApply.clientAppNo!}"/></p></#if>
<p>${harvestWarehouseName!}</p>
<table><tr><th>No</th><th>Name</th><th>Spec</th><th>Unit</th><th>Price</th><th>Quantity</th><th>Amount</th></tr>
<#list products![] as p><tr><td>${p.no!}</td><td>${p.name!}</td><td>${p.spec!}</td><td>${p.unitName!}</td><td>${m.cell(p.price!)}</td><td>${m.cell(p.quantity!)}</td><td>${m.cell(p.money!)}</td></tr></#list>
<tr><td colspan="5"></td><td>${m.cell(orderApply.quantity!)}</td><td>${m.cell(orderApply.totalMoney!)}</td></tr>
</table>
</@m.page>
