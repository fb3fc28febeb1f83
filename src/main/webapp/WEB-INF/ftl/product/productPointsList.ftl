<#include "/product/rows.ftl">
<@m.page title="product points">
<form action="findProductPoints.do" method="post">no <input name="no" value="${(con.no)!}"> prodname <input name="prodname" value="${(con.prodname)!}"> <input type="submit" value="Query"></form>
<@rows list=page.list cols=["0.no","0.name","0.spec","0.points","0.price"]; p></@rows>
<@m.pager page=page url="findProductPoints.do"/>
</@m.page>
