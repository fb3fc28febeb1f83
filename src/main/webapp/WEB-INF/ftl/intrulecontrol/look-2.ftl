<@m.page title="Rule control">
<#list ["applyerId","controlContent","locusOfControl","controllingValue","startDate","endDate","remark"] as f><p>${f}: ${m.cell(master[f]!)}</p></#list>
<p><a href="list.do">Rule controls</a></p>
</@m.page>
