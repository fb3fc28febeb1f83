<@m.page title="Parameters">
<form method="post" action="list.do">type <input name="type" value="${con.type!}"> comments <input name="comments" value="${con.comments!}">
flag <select name="flag"><#list ["1","0","-1"] as f><option<#if con.flag! == f> selected</#if>>${f}</option></#list></select> <input type="submit" value="Search"></form>
<p><a href="add.do">Add</a> <a href="oaList.do">OA parameters</a></p>
<@m.grid rows=page.list cols=["type","comments","flag","lastUpdateDt"] links={"Items":"item.do","Edit":"edit.do","Valid/invalid":"updateFlag.do","Delete":"delete.do"}/>
<@m.pager page=page url="list.do?type=${con.type!}&comments=${con.comments!}&flag=${con.flag!}"/>
</@m.page>
