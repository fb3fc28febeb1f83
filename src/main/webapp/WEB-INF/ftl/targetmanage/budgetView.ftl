<@m.page title="budgetView">
<@m.table rows=[targetManage] cols=["manageType","managetTarget","targetType","unit","state"]/>
<p><a href="budgetEdit.do?id=${targetManage.id}">edit</a> <a href="budgetList.do">budgetList</a></p>
</@m.page>
