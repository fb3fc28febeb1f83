<@m.page title="public pools">
<form action="list.do">code <input name="code" value="${condition.code!}"> name <input name="name" value="${condition.name!}"> <input type="submit" value="Search"></form>
<p><a href="add.do">add</a></p>
<@m.grid rows=page.list cols=["code","name","ratio","createDt"] key="rowId" links={"view":"view.do?id=","edit":"update.do?id=","items":"detailItems.do?publicPoolId=","del":"del.do?id="}/>
<@m.pager page=page url="list.do"/>
</@m.page>
