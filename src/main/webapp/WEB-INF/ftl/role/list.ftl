<@m.page title="Roles">
<form method="post" action="list.do">roleName <input name="name" value="${name!}"> <input type="submit" value="Search"></form>
<p><a href="add.do">Add</a></p>
<@m.grid rows=role.list cols=["roleName","roleDes","roleType","showId"] links={"Edit":"edit.do","Functions":"../impower/list.do"}/>
<#list role.list as r><form method="post" action="delete.do" onsubmit="return postJson(this)" style="display:inline"><input type="hidden" name="id" value="${r.id}"><input type="submit" value="Delete ${r.roleName!}"></form></#list>
<pre id="answer"></pre>
<script>
function postJson(f){var x=new XMLHttpRequest();x.open('POST',f.action);x.setRequestHeader('Content-Type','application/json');x.setRequestHeader('X-Requested-With','XMLHttpRequest');
x.onload=function(){document.getElementById('answer').textContent=x.responseText};x.send(JSON.stringify({id:f.id.value}));return false;}
</script>
<@m.pager page=role url="list.do?name=${name!}"/>
</@m.page>
