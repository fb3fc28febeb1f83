<@m.page title="partner applys">
<form action="applys.do"><input type="hidden" name="type" value="${condition.type!}">
no <input name="no" value="${condition.no!}"> name <input name="name" value="${condition.name!}"> applyState <input name="applyState" value="${condition.applyState!}"> <input type="submit" value="Search"></form>
<p><a href="apply.do">apply</a> <a href="add.do">add</a> <a href="applys.do?type=person">person</a> <a href="exportExcel.do">excel</a></p>
<@m.table rows=partners.list cols=["no","name","shortName","clientAppNo","applyType","applyState","createDt"]; r><a href="view.do?id=${r.id}">view</a> <a href="apply.do?id=${r.id}">edit</a> <a href="findRecords.do?id=${r.siebelId!}">records</a> <a href="del.do?id=${r.id}">del</a></@m.table>
<@m.pager page=partners url="applys.do?type=${condition.type!}"/>
</@m.page>
