<@m.page title="trainapply">
<form action="list.do">state <input name="state" value="${con.state!}"> type <input name="type" value="${con.type!}"> <input type="submit" value="查询"></form>
<p><a href="add.do">新增</a></p>
<@m.grid rows=page.list cols=["title","trainType","trainNo","city","applyDt","state"] links={"查看":"view.do","编辑":"update.do","作废":"del.do","删除":"delete.do"}/>
<@m.pager page "list.do"/>
</@m.page>
