<@m.page title="my warning">
<form action="myList.do" method="post">expireDate <input name="expireDate" value="${(condition.expireDate)!}"> <input type="submit" value="Query"></form>
<p><a href="myAdd.do">add</a> <a href="collectList.do">collectList</a></p>
<@m.table rows=page.list cols=["customerId","partnerId","expireDate","isUse"]; r><a href="del.do?id=${r.id}">del</a></@m.table>
<@m.pager page=page url="myList.do"/>
</@m.page>
