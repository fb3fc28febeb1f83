<@m.page title="shop points">
<form action="shopPoints.do">startDt <input name="startDt" value="${m.cell(con.startDt!)?keep_before(" ")}"> endDt <input name="endDt" value="${m.cell(con.endDt!)?keep_before(" ")}"> storeNo <input name="storeNo" value="${con.storeNo!}"> storeName <input name="storeName" value="${con.storeName!}"> <input type="submit" value="Search"></form>
<p><a href="export.do?storeNo=${con.storeNo!}&storeName=${con.storeName!}">excel</a></p>
<#if shopPoints??>
<@m.grid rows=shopPoints.list cols=["bigareaName","areaName","city","storeNo","storeName","totalPoints"]/>
<@m.pager page=shopPoints url="shopPoints.do"/>
</#if>
</@m.page>
