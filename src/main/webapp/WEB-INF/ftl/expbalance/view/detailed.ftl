<@m.page title="expbalance detailed">
<form action="detailed.do">year <input name="year" value="${condition.year!}"> subType <input name="subType" value="${condition.subType!}"> applyerId <input name="applyerId" value="${condition.applyerId!}"> <input type="submit" value="查询"></form>
<p><a href="export.do?byType=detailed&year=${condition.year!}">导出</a></p>
<@m.grid rows=page.list cols=["itemTypeName","itemCodeName","applyerName","supplierName","appAmount","balAmount","year"]/>
<@m.pager page "detailed.do"/>
</@m.page>
