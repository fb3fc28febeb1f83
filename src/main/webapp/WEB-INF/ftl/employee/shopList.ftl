<@m.page title="Shops">
<@m.jsonTable url="selectshop.do?rowsize=50&userId=${userId!}" fields=["name","shopNumber"] cols=["id","shopNumber","shopName","parPartnerName"]/>
</@m.page>
