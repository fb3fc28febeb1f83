<@m.page title="select product">
<@m.jsonTable url="selectProduct.do?pageno=1&rowsize=50" fields=["prodname","no"] cols=["id","no","name","spec"]/>
</@m.page>
