<@m.page title="questionnaire count">
<form method="post" action="count.do"><input type="hidden" name="belongsId" value="${me.currentPartner.id}">psqId <input name="psqId" value="${(condition.psqId)!}"> <input type="submit" value="按内容"></form>
<form method="post" action="countPersonType.do"><input type="hidden" name="belongsId" value="${me.currentPartner.id}">psqId <input name="psqId" value="${(condition.psqId)!}"> <input type="submit" value="按人员类型"></form>
<p>${(questionnaire.psqName)!}</p>
<@m.grid rows=countResult![] cols=["sortId","psqContent","answerA","resultA","answerB","resultB","answerC","resultC","answerD","resultD","answerE","resultE"]/>
</@m.page>
