<@m.page title="Position">
<table><#list ["postName","no","roletype","treeId","channelId","parentId","startDate","endDate"] as f><tr><th>${f}</th><td>${m.cell(cm[f]!)}</td></tr></#list></table>
<p><a href="edit.do?id=${cm.id}&orgId=${orgId!}">Edit</a> <a href="list.do?orgId=${orgId!}">Positions</a></p>
</@m.page>
