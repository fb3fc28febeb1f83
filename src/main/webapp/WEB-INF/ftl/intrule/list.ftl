<@m.page title="Order rules">
<form method="post" action="list.do">applyerId <input name="applyerId" value="${condition.applyerId!}"> controlContent <input name="controlContent" value="${condition.controlContent!}"> productid <input name="productid" value="${condition.productid!}"> <input type="submit" value="Search"></form>
<p><a href="add.do">Add</a> <a href="batchedit.do">Edit as rows</a> <a href="rtnlist.do">Return rules</a> <a href="getProducts.do">Products</a></p>
<@m.grid rows=page.list cols=["applyerId","controlContent","locusOfControl","productId","controllingValue","startDate","endDate","remark"] links={"Look":"look.do","Edit":"edit.do","Delete":"delete.do"}/>
<@m.pager page=page url="list.do?applyerId=${condition.applyerId!}&controlContent=${condition.controlContent!}"/>
</@m.page>
