<@m.page title="reply">
<form action="mylist.do">title <input name="title" value="${condition.title!}"> applyerId <input name="applyerId" value="${condition.applyerId!}"> supplierId <input name="supplierId" value="${condition.supplierId!}"> <input type="submit" value="查询"></form>
<p><a href="add.do">新增</a></p>
<@m.grid rows=page.list cols=["title","applyerId","supplierId","flag","lastUpdateDt"] links={"回复":"edit.do","关闭":"editDetails.do?flag=&id=","删除":"delete.do?flag=1"}/>
<@m.pager page "mylist.do"/>
</@m.page>
