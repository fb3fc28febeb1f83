<@m.page title="Parameter items">
<@m.rowEditor url="itemParams.do?id=${con.id!}&flag=${con.flag!}" save="itemParams.do" id=con.id! fields=["val","comments","description","word","flag","orderBy"] parentKey="parentId"/>
<p><a href="list.do">Parameters</a></p>
</@m.page>
