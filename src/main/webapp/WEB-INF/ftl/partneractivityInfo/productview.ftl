<@m.page title="partnerActInfo products">
<@m.table rows=activityProducts.list cols=["productNum","productName","specification","unit","price","quantity","money","isFree"]; r></@m.table>
</@m.page>
