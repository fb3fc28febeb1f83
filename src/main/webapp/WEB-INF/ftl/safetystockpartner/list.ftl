<@m.page title="safetystockpartner">
<form action="list.do" method="post">partnerId <input name="partnerId" value="${con.partnerId!}"> productId <input name="productId" value="${con.productId!}"> <input type="submit" value="查询"></form>
<@m.grid rows=page.list cols=["partnerId","productId","productName","invalidDate","stockMax","stockMin","sumQua","avgQua"]/>
</@m.page>
