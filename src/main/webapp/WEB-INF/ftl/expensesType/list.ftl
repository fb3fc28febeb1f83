<@m.page title="expensesType">
<form action="list.do">name <input name="name"> <input type="submit" value="查询"></form>
<p><a href="add.do">新增</a> <a href="list.do">费用科目</a> <a href="listItem.do">费用项目</a></p>
<@m.grid rows=page.list cols=["name","val","low","type"] links={"编辑":"edit.do"}/>
<@m.pager page "list.do"/>
</@m.page>
