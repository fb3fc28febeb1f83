<@m.page title="questionnaire publish">
<p>${(questionnaire.psqName)!}</p>
<form method="post" action="addPushSys.do"><input type="hidden" name="psqId" value="${(questionnaire.id)!}">
<#list sysFlag![] as s><label><input type="checkbox" name="systemFlag" value="${s.name!}"<#if questionnairePublish?? && questionnairePublish[s.name!]??> checked</#if>>${s.val!}</label> </#list>
startDate <input name="startDate"> endDate <input name="endDate"> <input type="submit" value="发布"></form>
</@m.page>
