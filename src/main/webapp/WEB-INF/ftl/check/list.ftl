<@m.page title="check">
<form action="list.do" method="post">checkvouchId <input name="checkvouchId" value="${(condition.checkvouchId)!}"> checkvouchFlag <input name="checkvouchFlag" value="${(condition.checkvouchFlag)!}"> productNo <input name="productNo" value="${(condition.productNo)!}"> <input type="submit" value="Query"></form>
<p><a href="check.do">add</a></p>
<@m.table rows=page.list cols=["checkvouchId","storageId","checkvouchFlag","checkVouchDate","remark"]; r><a href="view.do?id=${r.id}">view</a> <a href="check.do?id=${r.id}">check</a> <a href="del.do?id=${r.id}">del</a></@m.table>
<@m.pager page=page url="list.do?checkvouchId=${(condition.checkvouchId)!}"/>
</@m.page>
