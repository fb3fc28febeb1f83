<@m.page title="Shops">
<@m.jsonTable url="selectshop.do?rowsize=50" fields=["shopName","shopNumber"] cols=["id","shopNumber","shopName","parPartnerName"]/>
</@m.page>
