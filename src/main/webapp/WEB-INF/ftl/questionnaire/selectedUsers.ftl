<@m.page title="questionnaire users">
<p>${(questionnaire.psqName)!}</p>
<@m.grid rows=list![] cols=["empno","fullname","account","email"] links={"删除":"deleteuser.do?psqId=${(questionnaire.id)!}&userIds="}/>
</@m.page>
