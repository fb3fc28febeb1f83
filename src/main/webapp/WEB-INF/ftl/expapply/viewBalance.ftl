<@m.page title="exp balance">
<@m.grid rows=[expBalance] cols=["no","year","brand","budgetTargetType","budgetTargetName","expensesTypeCode","expensesItemCode","amount","state","operateDt","remark"]/>
<#if showApply?has_content><h4>申请单</h4><@m.grid rows=expBalance.applys![] cols=["no","year","brand","budgetTargetType","budgetTargetName","expensesTypeCode","expensesItemCode","amount","state","operateDt","remark"] links={"查看":"viewApply.do"}/></#if>
<a href="balances.do">&lt;</a>
</@m.page>
