<@m.page title="questionnaire">
<#if detail??><@m.grid rows=[detail] cols=["psqResultId","result","answerA","answerB","answerC","answerD","answerE"]/></#if>
<a href="myPsqs.do">&lt;</a>
</@m.page>
