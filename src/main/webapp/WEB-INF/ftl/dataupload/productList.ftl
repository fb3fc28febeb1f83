<@m.page title="products">
<form action="productList.do">productNo <input name="productNo" value="${condition.productNo!}"> productName <input name="productName" value="${condition.productName!}"> <input type="submit" value="Search"></form>
<@m.grid rows=page.list cols=["no","name","spec"] links={"upload":"toUpload.do?type=product&paramsId=","files":"viewProduct.do?canDel=1&type=product&paramsId=","view":"getViewProduct.do?type=product&paramsId="}/>
<@m.pager page=page url="productList.do"/>
</@m.page>
