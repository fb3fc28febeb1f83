<@m.page title="ability rule">
<#if ability??><p>${(ability.year?c)!} ${ability.prototype!} ${ability.unit!}</p></#if>
<@m.jsonform action="rule.do">
<input type="hidden" name="id" value="${id!}">
delIds <input name="delIds" value=",">
abilityRules <textarea name="abilityRules" data-json cols="80" rows="6"><#if rules == "[]">[{"fromValue":0,"toValue":100,"score":10,"use":"Y"}]<#else>${rules}</#if></textarea>
</@m.jsonform>
</@m.page>
