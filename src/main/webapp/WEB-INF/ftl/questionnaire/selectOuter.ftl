<@m.page title="questionnaire users">
<p>${(questionnaire.psqName)!}</p>
<form method="post" action="selectUser.do"><input type="hidden" name="psqId" value="${condition.psqId!}"><input type="hidden" name="flag" value="outer">name <input name="psqName"> <input type="submit" value="查询"></form>

<form method="post" action="saveSelected.do"><input type="hidden" name="psqIdz" value="${condition.psqId!}">
<#list list![] as c><label><input type="checkbox" name="userIds" value="${c.id}">${c.fullname!} ${c.account!}</label><br></#list>
<input type="submit" value="保存"></form>
</@m.page>
