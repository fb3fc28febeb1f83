<@m.page title="select product">
<@m.jsonTable url="selectProduct.do" fields=["prodname","no"] cols=["id","no","name","spec"]/>
</@m.page>
