<@m.page title="Region">
<table><#list ["regionName","regionCode","channelCode","department","parentId","treeId","startDate","endDate"] as f><tr><th>${f}</th><td>${m.cell(cm[f]!)}</td></tr></#list></table>
<p><a href="edit.do?id=${cm.id}&orgId=${orgId!}">Edit</a> <a href="list.do?orgId=${orgId!}">Regions</a></p>
</@m.page>
