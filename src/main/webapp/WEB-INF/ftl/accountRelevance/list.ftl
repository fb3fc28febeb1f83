<@m.page title="account relevances">
<form action="list.do">relevanceAccount <input name="relevanceAccount" value="${con.relevanceAccount!}"> <input type="submit" value="Search"></form>
<p><a href="edit.do">add</a> <a href="intoExcel.do">import</a></p>
<@m.grid rows=page.list cols=["relevanceCode","mainAccount","relevanceAccount","relevanceName"] key="relevanceCode" links={"edit":"edit.do","del":"del.do"}/>
<@m.pager page=page url="list.do"/>
</@m.page>
