<@m.page title="Edit region">
<#assign r=cxregionmain>
<@m.form action="edit.do" fields=["id","regionName","regionCode","department","treeId","startDate","endDate"] json=true
 obj={"id":r.id,"regionName":r.regionName!,"regionCode":(prefix!) + (r.regionCode!),"department":r.department!,"treeId":r.treeId!r.parentId!,"startDate":r.startDate!,"endDate":r.endDate!}/>
<p><a href="list.do?orgId=${orgId!}">Regions</a></p>
</@m.page>
