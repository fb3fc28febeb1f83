<#-- The common pieces of the views, imported into every template as "m". -->
<#import "/spring.ftl" as spring>

<#-- An HTML page with its title; the body is the nested content. -->
<#macro page title="">
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${title}</title>
<style>
body{font-family:sans-serif;font-size:14px;margin:0;padding:12px}
table{border-collapse:collapse}td,th{border:1px solid #ccc;padding:3px 6px}
.error{color:#c00}a{color:#036}
</style>
</head>
<body>
<#nested>
</body>
</html>
</#macro>

<#-- The error messages bound to a field of a form object, as "user.account". -->
<#macro errors path>
<@spring.bind path/>
<#list spring.status.errorMessages as msg><div class="error">${msg}</div></#list>
</#macro>

<#-- Links to the other pages of a Page; url is the list's address, pageno is appended. -->
<#macro pager page url>
<#if page?? && (page.maxPage > 1)>
<div>${page.currentPage} / ${page.maxPage} (${page.count})
<#if (page.currentPage > 1)><a href="${url}<#if url?contains("?")>&<#else>?</#if>pageno=${page.prePage}">&lt;</a></#if>
<#if (page.currentPage < page.maxPage)><a href="${url}<#if url?contains("?")>&<#else>?</#if>pageno=${page.nextPage}">&gt;</a></#if>
</div>
</#if>
</#macro>
