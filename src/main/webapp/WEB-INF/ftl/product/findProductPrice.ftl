<#include "/product/rows.ftl">
<@m.page title="product prices">
<form action="findMyProductPrice.do" method="post">no <input name="no" value="${(con.no)!}"> prodname <input name="prodname" value="${(con.prodname)!}"> <input type="submit" value="Query"></form>
<@rows list=partners.list cols=["0.no","0.name","0.spec","0.price"]; p></@rows>
<@m.pager page=partners url="findMyProductPrice.do"/>
</@m.page>
