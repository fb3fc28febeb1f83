<@m.page title="exp balances">
<form action="balances.do">no <input name="no" value="${condition.no!}"> year <input name="year" value="${condition.year!}"> brand <input name="brand" value="${condition.brand!}"> state <input name="state" value="${condition.state!}"> type <input name="expensesTypeCode" value="${condition.expensesTypeCode!}"> <input type="submit" value="查询"></form>
<p><a href="balance.do">新增</a> <a href="expBalanceIntoExcel.do">导入</a> <a href="balanceListExcel.do">导出</a> <a href="balanceOaFiledExcel.do">导出OA</a> <a href="applys.do">申请单</a></p>
<@m.grid rows=page.list![] cols=["no","year","brand","budgetTargetType","budgetTargetName","expensesTypeCode","expensesItemCode","amount","state","operateDt","remark"] links={"查看":"viewBalance.do?showApply=1&id=","编辑":"balanceEdit.do","删除":"delBalance.do","作废":"crippledBalance.do","记录":"updRecords.do?type=expBalance&id="}/>
<@m.pager page "balances.do"/>
</@m.page>
