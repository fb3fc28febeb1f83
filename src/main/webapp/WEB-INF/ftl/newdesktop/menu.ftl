<@m.page title="menu">
<#-- the pages that the user's functions name, with the parameters that they open with, grouped by module -->
<#assign module="">
<#list functions?keys?sort as code>
<#if code?starts_with("/") && code?ends_with(".do")>
<#assign mod=code?keep_after("/")?keep_before("/")>
<#if mod != module><#assign module=mod><div style="margin-top:6px"><b>${module}</b></div></#if>
<#assign q=""><#list functions[code] as p><#if p?? && p?has_content><#assign q="?" + p></#if></#list>
<div><a href="${code?substring(1)}${q}" target="main">${code?keep_after("/")?keep_before_last(".")}</a></div>
</#if>
</#list>
</@m.page>
