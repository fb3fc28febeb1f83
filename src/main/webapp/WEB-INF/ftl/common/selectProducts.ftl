<@m.page title="Products">
<@m.jsonTable url="selectProductDatas.do" fields=["name"] cols=["id","no","name","spec","unitCode","price"]/>
</@m.page>
