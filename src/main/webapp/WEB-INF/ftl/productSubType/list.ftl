<@m.page title="productSubType">
<form action="list.do" method="post">name <input name="name" value="${(condition.name)!}"> <input type="submit" value="Query"></form>
<@m.table rows=page.list cols=["siebelId","name","discount","isShow"]; r><a href="look.do?id=${r.siebelId}">look</a> <a href="edit.do?id=${r.siebelId}">edit</a></@m.table>
<@m.pager page=page url="list.do?name=${(condition.name)!}"/>
</@m.page>
