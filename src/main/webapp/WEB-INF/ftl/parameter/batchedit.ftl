<@m.page title="OA parameters and CRM parameters">
<@m.rowEditor url="editParams.do?id=${con.id!}&flag=${con.flag!}" save="editParams.do" id=con.id! fields=["oaParams","cspParams","relateParam","comments","parentId","flag","orderBy"]/>
<p><a href="oaList.do">OA parameters</a></p>
</@m.page>
