<@m.page title="Shops">
<@m.jsonTable url="selectshop.do" fields=["shopName","shopNumber"] cols=["id","shopNumber","shopName","parPartnerName"]/>
</@m.page>
