<@m.page title="targetdatae">
<form action="list.do" method="post">year <input name="year" value="${(condition.year?c)!}"> type <input name="type" list="targetTypes" value="${(condition.type)!}">  <input type="submit" value="Query"></form>
<p><a href="listExcel.do?year=${(condition.year?c)!}">Excel</a> <a href="add.do">add</a> <a href="batchedit.do">batchedit</a></p>
<@m.table rows=page.list cols=["applyerId","userName","type","year","brand","targetTotal","m1","m2","m3","m4","m5","m6","m7","m8","m9","m10","m11","m12"]; r><a href="edit.do?id=${r.id}">edit</a> <a href="delete.do?id=${r.id}">delete</a></@m.table>
<@m.pager page=page url="list.do?year=${(condition.year?c)!}"/>
<@m.choices id="targetTypes" url="../enum/find.do?typecode=TCBJ_PACT_TARGET_TYPE" key="name" label="val"/>
</@m.page>
