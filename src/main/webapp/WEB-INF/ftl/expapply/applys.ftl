<@m.page title="exp applys">
<form action="applys.do">no <input name="no" value="${condition.no!}"> year <input name="year" value="${condition.year!}"> brand <input name="brand" value="${condition.brand!}"> state <input name="state" value="${condition.state!}"> type <input name="expensesTypeCode" value="${condition.expensesTypeCode!}"> <input type="submit" value="查询"></form>
<p><a href="apply.do">新增</a> <a href="expApplyIntoExcel.do">导入</a> <a href="applyListExcel.do">导出</a> <a href="applyOaFiledExcel.do">导出OA</a> <a href="balances.do">核销单</a></p>
<@m.grid rows=page.list![] cols=["no","year","brand","budgetTargetType","budgetTargetName","expensesTypeCode","expensesItemCode","amount","state","operateDt","remark"] links={"查看":"viewApply.do","编辑":"applyEdit.do","删除":"delApply.do","作废":"crippledApply.do","记录":"updRecords.do?type=expApply&id="}/>
<@m.pager page "applys.do"/>
</@m.page>
