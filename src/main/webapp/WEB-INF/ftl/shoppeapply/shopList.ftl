<@m.page title="shops">
<@m.jsonTable url="selectshop.do" fields=["name"] cols=["id","shopName","addressDetails","shopType"]/>
</@m.page>
