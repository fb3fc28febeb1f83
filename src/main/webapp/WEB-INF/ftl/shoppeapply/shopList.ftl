<@m.page title="shops">
<@m.jsonTable url="selectshop.do" fields=["name"] cols=["id","name","address","type"]/>
</@m.page>
