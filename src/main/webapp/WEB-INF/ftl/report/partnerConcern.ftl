<@m.page title="partner shops">
<form action="partnerConcern.do" method="post">id <input name="id" value="${condition.id!}"> name <input name="name" value="${condition.name!}"> csn <input name="csn" value="${condition.csn!}"> startDate <input name="startDate" value="${condition.startDate!}"> endDate <input name="endDate" value="${condition.endDate!}"> p1 <input name="p1" value="${condition.p1!}"> p1No <input name="p1No" value="${condition.p1No!}"> <input type="submit" value="Query"></form>
<#if partnerConcern??>
<p><a href="partnerConcernExcel.do?id=${condition.id!}&p1=${condition.p1!}&p1No=${condition.p1No!}">Excel</a></p>
<@m.table rows=partnerConcern.list cols=["name","csn","startDate","endDate","smName","smPhone","storeAddress","p1","p2","p3","dis","reg","fullName","empNo","roleType","phoneNumber"]; r></@m.table>
<@m.pager page=partnerConcern url="partnerConcern.do?id=${condition.id!}&p1=${condition.p1!}&p1No=${condition.p1No!}"/>
</#if>
</@m.page>
