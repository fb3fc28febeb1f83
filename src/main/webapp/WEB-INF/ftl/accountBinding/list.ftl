<@m.page title="account bindings">
<form action="list.do">relevanceAccount <input name="relevanceAccount" value="${con.relevanceAccount!}"> <input type="submit" value="Search"></form>
<p><a href="edit.do">add</a> <a href="intoExcel.do">import</a></p>
<#list page.list as g><p>${g.relevanceCode} <a href="edit.do?relevanceCode=${g.relevanceCode}">edit</a> <a href="del.do?relevanceCode=${g.relevanceCode}">del</a></p>
<@m.grid rows=g.accountBindings cols=["personId","relevanceAccount","partnerId","relevanceName"]/></#list>
<@m.pager page=page url="list.do"/>
</@m.page>
