<form action="<#if act.code?has_content>editAct.do<#else>addAct.do</#if>" method="post">
<input type="hidden" name="code" value="${act.code!}"><input type="hidden" name="status" value="${act.status!}">
<p>type <input name="type" value="${act.type!}"> endDate <input name="endDate" value="${m.cell(act.endDate!)}"> ext1 <input name="ext1" value="${act.ext1!}"></p>
<p>partnerJson <textarea name="partnerJson" cols="80" rows="3">${act.partnerJson!'[{"level":"4","regionId":""}]'}</textarea></p>
<p>ruleJson <textarea name="ruleJson" cols="80" rows="6">${act.ruleJson!'[{"activityType":"","droolsRuleCode":"RULE002","ruleInfo":{"ruleCondition":[],"rulePrivilege":[]}}]'}</textarea></p>
<p><input type="submit" value="Save"></p>
</form>
<form action="partnerImport.do" method="post" enctype="multipart/form-data">partners <input type="file" name="uploadfile_2"> <input type="submit" value="Import"></form>
<p><a href="addRule.do?code=RULE001">RULE001</a> <a href="addRule.do?code=RULE002">RULE002</a> <a href="addRule.do?code=RULE004">RULE004</a> <a href="addRule.do">RULE003</a></p>
