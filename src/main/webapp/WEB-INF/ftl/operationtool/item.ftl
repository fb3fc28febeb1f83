<@m.page title="Rows of a partner product">
<@m.grid rows=page.list cols=["partnerId","productId","internalCode","stockMin","stockMax","radixMin","radmixMax","divideQuanitity","invalidDate"] links={"Delete":"delete.do"}/>
<@m.pager page=page url="item.do?partnerId=${RequestParameters.partnerId!}&productId=${RequestParameters.productId!}"/>
<p><a href="list.do">List</a></p>
</@m.page>
