<@m.page title="reply">
<form action="list.do">title <input name="title" value="${condition.title!}"> applyerId <input name="applyerId" value="${condition.applyerId!}"> supplierId <input name="supplierId" value="${condition.supplierId!}"> <input type="submit" value="查询"></form>
<p><a href="add.do">新增</a></p>
<@m.grid rows=page.list cols=["title","applyerId","supplierId","flag","lastUpdateDt"] links={"回复":"edit.do","关闭":"editDetails.do?flag=1&id=","删除":"delete.do"}/>
<@m.pager page "list.do"/>
</@m.page>
