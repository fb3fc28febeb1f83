<@m.page title="expbalance">
<form action="list.do">year <input name="year" value="${condition.year!}"> type <input name="type" value="${condition.type!}"> <input type="submit" value="查询"></form>
<p><a href="add.do">新增</a> <a href="excel.do">导入</a> <#list ["subType","channel","bigarea","area","customer","my","detailed","dlist"] as r><a href="${r}.do">${r}</a> </#list></p>
<@m.grid rows=page.list cols=["no","year","expensesTypeCode","expensesItemCode","amount","state","operateDt","remark"] links={"查看":"look.do","编辑":"edit.do","删除":"del.do","作废":"del2.do"}/>
<@m.pager page "list.do"/>
<h4>申请单</h4><@m.grid rows=expApplys![] cols=["no","expensesItemCode","amount","state"] links={"JSON":"AJAXApply.do"}/>
</@m.page>
