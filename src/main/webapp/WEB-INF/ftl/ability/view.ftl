<@m.page title="ability">
<#if ability??><p>year ${(ability.year?c)!} prototype ${ability.prototype!} unit ${ability.unit!} rate ${(ability.rate?c)!} use ${ability.use!}</p>
<p><a href="rule.do?id=${ability.id}">rule</a></p></#if>
<p><a href="list.do">list</a></p>
</@m.page>
