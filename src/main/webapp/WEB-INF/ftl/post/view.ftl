<@m.page title="Post">
<table><#list ["postName","no","roletype","parentId","startDate","endDate"] as f><tr><th>${f}</th><td>${m.cell(cm[f]!)}</td></tr></#list></table>
<p><a href="edit.do?id=${cm.id}">Edit</a> <a href="list.do?parentId=${cm.parentId!}">Posts</a></p>
</@m.page>
