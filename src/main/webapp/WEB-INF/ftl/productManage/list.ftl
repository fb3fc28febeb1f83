<@m.page title="productManage">
<form action="list.do" method="post">no <input name="no" value="${(condition.no)!}"> prodname <input name="prodname" value="${(condition.prodname)!}"> <input type="submit" value="Query"></form>
<p><a href="add.do">add</a> <a href="upload.do">upload</a> <a href="showError.do">showError</a> <a href="exportExcel.do?no=${(condition.no)!}&prodname=${(condition.prodname)!}">exportExcel</a></p>
<@m.table rows=page.list cols=["brandName","name","no","easNo","typeName","subTypeName","price","minUnit","extCode","statusName","createDt"]; r><a href="look.do?id=${r.id}">look</a> <a href="edit.do?id=${r.id}">edit</a> <a href="viewRecords.do?id=${r.id}">records</a> <a href="del.do?id=${r.id}">del</a></@m.table>
<@m.pager page=page url="list.do?no=${(condition.no)!}&prodname=${(condition.prodname)!}"/>
</@m.page>
