<@m.page title="Edit position">
<@m.form action="edit.do" fields=["id","postName","no","roletype","treeId","startDate","endDate"] obj=master json=true/>
<p><a href="list.do?orgId=${orgId!}">Positions</a></p>
</@m.page>
