<@m.page title="productGroup">
<form action="list.do" method="post">code <input name="code" value="${(condition.code)!}"> name <input name="name" value="${(condition.name)!}"> <input type="submit" value="Query"></form>
<p><a href="add.do">add</a> <a href="getProducts.do">products</a></p>
<@m.table rows=page.list cols=["code","name","ratioType","ratio","excludeRatio","conversionAmount","createDt"]; r><a href="view.do?id=${r.rowId}">view</a> <a href="update.do?id=${r.rowId}">update</a> <a href="del.do?id=${r.rowId}">del</a></@m.table>
<@m.pager page=page url="list.do?code=${(condition.code)!}&name=${(condition.name)!}"/>
</@m.page>
