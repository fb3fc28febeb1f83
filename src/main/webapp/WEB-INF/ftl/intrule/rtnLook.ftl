<@m.page title="Return rule">
<#list ["applyer","product","batch","startDate","endDate","remark"] as f><p>${f}: ${m.cell(rtnRule[f]!)}</p></#list>
<p><a href="rtnlist.do">Return rules</a></p>
</@m.page>
