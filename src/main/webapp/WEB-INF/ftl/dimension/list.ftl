<@m.page title="dimension">
<form action="list.do">codeNo <input name="codeNo" value="${des.codeNo!}"> area <input name="area" value="${des.area!}"> company <input name="company" value="${des.company!}"> state <input name="state" value="${des.state!}"> <input type="submit" value="查询"></form>
<p>${applyer} <a href="add.do">新增</a></p>
<@m.grid rows=page.list cols=["codeNo","area","company","theme","creatDate","state"] links={"查看":"view.do","编辑":"update.do","作废":"del.do","删除":"delete.do"}/>
<@m.pager page "list.do"/>
</@m.page>
