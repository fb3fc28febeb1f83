<@m.page title="${_title!}">
<#if page??><@m.table rows=page.list cols=["no","name","spec"]; r></@m.table></#if>
</@m.page>
