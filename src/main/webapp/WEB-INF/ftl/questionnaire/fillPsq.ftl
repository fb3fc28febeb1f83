<@m.page title="questionnaire">
<p>${(psq.psqName)!}</p>
<form method="post" action="fillPsq.do"><input type="hidden" name="psqId" value="${(psq.id)!}">
<#list detailList![] as d><p>${d.sortId!} ${d.psqContent!}<input type="hidden" name="questionnaireResultDetails[${d?index}].psqResultId" value="${d.id}">
<#list ["A","B","C","D","E"] as k><#if d["result"+k]?has_content><label><input type="radio" name="questionnaireResultDetails[${d?index}].result" value="${k}.">${k} ${d["result"+k]}</label> </#if></#list></p></#list>
<input type="submit" value="提交"></form>
</@m.page>
