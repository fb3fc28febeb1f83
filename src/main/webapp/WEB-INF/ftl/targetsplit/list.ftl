<@m.page title="targetsplit">
<form action="list.do" method="post">name <input name="name" value="${(con.name)!}"> applyerCode <input name="applyerCode" value="${(con.applyerCode)!}"> <input type="submit" value="Query"></form>
<@m.table rows=page.list cols=["applyerCode","applyerName","bigAreaCode","areaCode"]; r><a href="edit.do?partnerId=${r.applyerId}">edit</a> <a href="addExcel.do?partnerId=${r.applyerId}">addExcel</a></@m.table>
<@m.pager page=page url="list.do?name=${(con.name)!}"/>
</@m.page>
