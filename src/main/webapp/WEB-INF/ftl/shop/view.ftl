<@m.page title="shop">
<@m.grid rows=[shop] cols=["shopNumber","shopName","shopType","shopClassify","shopTel","parentDealerId","outerClientNo","addressDetails","applyType","approveState","approveRemark","parStrAssign"]/>
<p>salesman ${saleManName!}</p>
<p>addresses ${addresses!}</p><p>contacts ${contacts!}</p>
<p><a href="findRecords.do?id=${shop.id!}">records</a><#if hideaudit??> <a href="editShopView.do?id=${shop.id!}">edit</a></#if></p>
</@m.page>
