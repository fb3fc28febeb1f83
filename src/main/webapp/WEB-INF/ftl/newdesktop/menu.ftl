<@m.page title="menu">
<#-- the pages that the user's functions name, grouped by module -->
<#assign module="">
<#list functions?keys?sort as code>
<#if code?starts_with("/") && code?ends_with(".do")>
<#assign mod=code?keep_after("/")?keep_before("/")>
<#if mod != module><#assign module=mod><div style="margin-top:6px"><b>${module}</b></div></#if>
<div><a href="${code?substring(1)}" target="main">${code?keep_after("/")?keep_before_last(".")}</a></div>
</#if>
</#list>
</@m.page>
