<@m.page title="Functions of the role">
<h3>${(role.roleName)!}</h3>
<#-- every function is one row of the form lists roleData1..roleData9, 200 to a list -->
<#assign n=0>
<#macro fun f depth>
<#assign key="roleData" + ((n / 200)?floor + 1) + "[" + (n % 200) + "]"><#assign held=roleFMap[f.id]!>
<div style="margin-left:${depth * 20}px"><label><input type="checkbox" name="${key}.functionId" value="${f.id}"<#if held?has_content> checked</#if>> ${f.functionName!f.functionCode}</label>
<select name="${key}.range"><#list ["3","2","1","0"] as r><option<#if held?has_content && held.range! == r> selected</#if>>${r}</option></#list></select></div>
<#assign n=n + 1>
<#list f.childList as c><@fun c depth + 1/></#list>
</#macro>
<form method="post" action="add.do"><input type="hidden" name="roleId" value="${id!}">
<#list function as f><@fun f 0/></#list>
<input type="submit" value="Save"></form>
</@m.page>
