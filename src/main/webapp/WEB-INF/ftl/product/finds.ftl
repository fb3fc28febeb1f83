<#include "/product/rows.ftl">
<@m.page title="products">
<form action="findProduct.do" method="post">no <input name="no" value="${(condition.no)!}"> prodname <input name="prodname" value="${(condition.prodname)!}"> <input type="submit" value="Query"></form>
<p><a href="findApplyer.do">by customer</a> <a href="findMyProduct.do">mine</a> <a href="findMyProductStock.do">stock</a> <a href="findMyProductPrice.do">prices</a> <a href="findProductPoints.do">points</a> <a href="safetyStockPartnerRadix.do">safety by partner</a> <a href="safetyStockProductRadix.do">safety by product</a> <a href="/productSecurity/findSecurityCode.do">security code</a></p>
<#assign pg=(page!partners)>
<@rows list=pg.list cols=["0.no","0.name","0.spec","0.typeName","0.subTypeName","0.price","1.stockMin","1.stockMax"]; p><a href="allotPartners.do?id=${p.id!}">allot</a> <a href="findMyProductR.do?id=${p.no!}">view</a></@rows>
<@m.pager page=pg url="findProduct.do?no=${(condition.no)!}&prodname=${(condition.prodname)!}"/>
</@m.page>
