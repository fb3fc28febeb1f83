<@m.page title="logistics">
<form action="queryLogistics.do" method="post">batch <input name="batch" value="${batch!}"> code <input name="code" value="${code!}"> <input type="submit" value="Query"></form>
<@m.grid rows=page.list cols=["CBARCODE","BATCH","ITEMCODE","ZID","SHIPDATE"]/>
<@m.pager page=page url="queryLogistics.do?batch=${batch!}&code=${code!}"/>
</@m.page>
