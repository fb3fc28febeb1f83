<@m.page title="Customers">
<@m.jsonTable url="selectCustomerDatas.do" fields=["name"] cols=["applyerId","applyerCode","applyerName","supplierName"]/>
</@m.page>
