<@m.page title="budgetList">
<form action="budgetList.do" method="post">managetTarget <input name="managetTarget" value="${(con.managetTarget)!}"> targetType <input name="targetType" list="targetTypes" value="${(con.targetType)!}"> <input type="submit" value="Query"></form>
<p><a href="budgetAdd.do">budgetAdd</a></p>
<@m.table rows=page.list cols=["manageType","managetTarget","targetType","unit","state"]; r><a href="budgetView.do?id=${r.id}">view</a> <a href="budgetEdit.do?id=${r.id}">edit</a> <a href="del.do?id=${r.id}">del</a></@m.table>
<@m.pager page=page url="budgetList.do"/>
<@m.choices id="targetTypes" url="../enum/find.do?typecode=TCBJ_PACT_TARGET_TYPE" key="name" label="val"/>
</@m.page>
