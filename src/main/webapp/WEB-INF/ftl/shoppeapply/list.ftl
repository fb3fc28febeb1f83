<@m.page title="shoppeapply">
<form action="list.do">subject <input name="subject" value="${condition.subject!}"> state <input name="state" value="${condition.state!}"> <input type="submit" value="查询"></form>
<p><a href="apply.do">新增</a> <a href="intoselectshop.do">shops</a></p>
<@m.table rows=shoppeApplys.list cols=["subject","channelType","storeCount","amount","createTime","state"]; r><a href="view.do?id=${r.id}">view</a> <a href="edit.do?id=${r.id}">edit</a> <a href="del.do?id=${r.id}">del</a></@m.table>
<@m.pager shoppeApplys "list.do"/>
</@m.page>
