<@m.page title="exp apply">
<@m.grid rows=[expApply] cols=["no","year","brand","budgetTargetType","budgetTargetName","expensesTypeCode","expensesItemCode","amount","state","operateDt","remark"]/>
<#if expBalance??><h4>核销单</h4><@m.grid rows=[expBalance] cols=["no","year","brand","budgetTargetType","budgetTargetName","expensesTypeCode","expensesItemCode","amount","state","operateDt","remark"]/></#if>
<#if competeAffirmApply??><h4>申请单</h4><@m.grid rows=[competeAffirmApply] cols=["no","year","brand","budgetTargetType","budgetTargetName","expensesTypeCode","expensesItemCode","amount","state","operateDt","remark"]/></#if>
<#if competeApplys??><@m.grid rows=competeApplys cols=["no","year","brand","budgetTargetType","budgetTargetName","expensesTypeCode","expensesItemCode","amount","state","operateDt","remark"]/></#if>
<a href="applys.do">&lt;</a>
</@m.page>
