<@m.page title="predictConfig view">
<@m.table rows=[predictConfig] cols=["configNo","configName","predictType","state","startDate","endDate","predictDate","rollMonth","allowAdjust","remark"]/>
<p>products</p><@m.table rows=predictConfig.productList cols=["productId","productNo","productName","orderNum","property","productType"]/>
<p>partners</p><@m.table rows=predictConfig.partnerList cols=["businessType","businessNo","businessName","businessId","startDate","endDate"]/>
<p><#if type! == "publish"><a href="publish.do?id=${predictConfig.id}">publish</a> </#if><a href="add.do?id=${predictConfig.id}">edit</a> <a href="list.do">list</a></p>
</@m.page>
