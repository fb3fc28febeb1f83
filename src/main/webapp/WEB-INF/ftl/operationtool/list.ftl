<@m.page title="Repeated partner products">
<form method="post" action="list.do">partnerId <input name="partnerId" value="${con.partnerId!}"> productId <input name="productId" value="${con.productId!}"> <input type="submit" value="Search"></form>
<@m.table rows=page.list cols=["partnerId","productId"]; r><a href="item.do?partnerId=${r.partnerId!}&productId=${r.productId!}">Rows</a></@m.table>
<@m.pager page=page url="list.do?partnerId=${con.partnerId!}&productId=${con.productId!}"/>
</@m.page>
