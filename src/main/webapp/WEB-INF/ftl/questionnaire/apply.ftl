<@m.page title="questionnaire">
<p>${partner.name} ${startDate}</p>
<@m.form action="apply.do" fields=["id","psqName","psqTypeCode","startDate","endDate","isOpen"] obj=questionnaire json=true submit="保存">
<p>save <select name="save"><option value="true">保存</option><option value="false">提交</option></select> toApprove <select name="toApprove"><option value="false">否</option><option value="true">是</option></select></p>
<p>questionnaireDetails <textarea name="questionnaireDetails" rows="6" cols="100"><#if questionnaireDetailItems?has_content && questionnaireDetailItems != "null">${questionnaireDetailItems}<#else>[{"sortId":1,"psqContent":"","resultA":"","resultB":""}]</#if></textarea></p>
</@m.form>
<a href="applys.do">&lt;</a>
</@m.page>
