<@m.page title="partner applys">
<form action="applys.do"><input type="hidden" name="type" value="${condition.type!}">
no <input name="no" value="${condition.no!}"> name <input name="name" value="${condition.name!}"> applyState <input name="applyState" value="${condition.applyState!}"> <input type="submit" value="Search"></form>
<p><a href="apply.do">apply</a> <a href="add.do">add</a> <a href="applys.do?type=person">person</a> <a href="exportExcel.do">excel</a></p>
<@m.grid rows=partners.list cols=["no","name","shortName","clientAppNo","applyType","applyState","createDt"] links={"view":"view.do","edit":"apply.do","records":"findRecords.do","del":"del.do"}/>
<@m.pager page=partners url="applys.do?type=${condition.type!}"/>
</@m.page>
