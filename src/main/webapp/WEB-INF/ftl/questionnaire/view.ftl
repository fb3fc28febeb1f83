<@m.page title="questionnaire">
<@m.grid rows=[questionnaire] cols=["psqName","psqTypeCode","startDate","endDate","state","isOpen","belongsOrgId"]/>
<@m.grid rows=questionnaire.questionnaireDetails![] cols=["sortId","psqContent","resultA","resultB","resultC","resultD","resultE"]/>
<h4>审批</h4><@m.grid rows=auditInfos![] cols=["opinion","remark","creatorId","createDt"]/>
<a href="applys.do">&lt;</a>
</@m.page>
