<@m.page title="questionnaire">
<@m.grid rows=[questionnaire] cols=["psqName","psqTypeCode","startDate","endDate","state","isOpen","belongsOrgId"]/>
<@m.grid rows=questionnaire.questionnaireDetails![] cols=["sortId","psqContent","resultA","resultB","resultC","resultD","resultE"]/>
<p><a href="auditPSQ.do?psqId=${psqId}&type=Y">通过</a> <a href="auditPSQ.do?psqId=${psqId}&type=N">不通过</a></p>
</@m.page>
