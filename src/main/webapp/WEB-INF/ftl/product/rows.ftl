<#-- The rows of the product screens: a row is an entity or an array of entities; each column names
     the array element (0 when the row is one entity) and its property, as "0.no" or "1.stockMin". -->
<#macro rows list cols>
<table><tr><#list cols as c><th>${c}</th></#list><th></th></tr>
<#list list![] as r><tr><#list cols as c><#assign i=c?keep_before(".")?number k=c?keep_after(".") e=r?is_sequence?then(r[i]!{}, (i == 0)?then(r, {}))><td><#if e?is_hash>${m.cell(e[k]!)}</#if></td></#list><td><#nested r?is_sequence?then(r[0]!{}, r), r></td></tr></#list>
</table>
</#macro>
