<@m.page title="Customers of a product">
<p>${no!} ${name!}</p>
<form method="post" action="allotPartners.do"><input type="hidden" name="id" value="${prodno}">name <input name="prodname" value="${con.prodname!}"> rule <select name="trueorflase"><#list {"true":"with the rule","false":"without the rule","":"all"} as k,v><option value="${k}"<#if k == con.trueorflase!> selected</#if>>${v}</option></#list></select> <input type="submit" value="Search"></form>
<#list ["allotProduct.do","abateProduct.do"] as a>
<form method="post" action="${a}"><input type="hidden" name="prodno" value="${prodno}">
<#if a?index == 0><table><tr><th></th><th>code</th><th>name</th><th>rule from</th><th>rule until</th></tr>
<#list partners.list as r><#assign c=r[0]><tr><td><input type="checkbox" value="${c.applyerId}" onchange="var v=[];document.querySelectorAll('input[type=checkbox]:checked').forEach(function(e){v.push(e.value)});document.querySelectorAll('input[name=id]').forEach(function(e){e.value=v.join(':')})"></td><td>${c.applyerCode!}</td><td>${c.applyerName!}</td><td><#if r[1]??>${m.cell(r[1].createDt!)}</#if></td><td><#if r[1]??>${m.cell(r[1].invalidDt!)}</#if></td></tr></#list></table></#if>
<input type="hidden" name="id"><input type="submit" value="${(a?index == 0)?then("Allow","Withdraw")} the product for the checked customers"></form>
</#list>
<@m.pager page=partners url="allotPartners.do?id=${prodno}&trueorflase=${con.trueorflase!}"/>
<p><a href="findProduct.do">Products</a></p>
</@m.page>
