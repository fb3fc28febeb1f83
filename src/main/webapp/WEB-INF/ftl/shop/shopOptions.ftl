<@m.page title="shop points">
<form action="shopPoints.do">startDt <input name="startDt" value="${m.cell(con.startDt!)?keep_before(" ")}"> endDt <input name="endDt" value="${m.cell(con.endDt!)?keep_before(" ")}"> storeNo <input name="storeNo" value="${con.storeNo!}"> storeName <input name="storeName" value="${con.storeName!}"> <input type="submit" value="Search"></form>
<#assign q="startDt=${m.cell(con.startDt!)}&endDt=${m.cell(con.endDt!)}&storeNo=${con.storeNo!}&storeName=${con.storeName!}">
<p><a href="export.do?${q}">excel</a></p>
<#if shopPoints??>
<@m.grid rows=shopPoints.list cols=["bigareaName","areaName","city","storeNo","storeName","totalPoints"]/>
<@m.pager page=shopPoints url="shopPoints.do?${q}"/>
</#if>
</@m.page>
