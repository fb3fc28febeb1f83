<#include "/product/rows.ftl">
<@m.page title="my products">
<form action="findMyProduct.do" method="post">no <input name="no" value="${no!}"> prodname <input name="prodname" value="${prodname!}"> <input type="submit" value="Query"></form>
<@rows list=partners.list cols=["0.no","0.name","0.spec","1.stockMin","1.stockMax","2.invalidDt"]; p><a href="findMyProductR.do?id=${p.no!}">view</a></@rows>
<@m.pager page=partners url="findMyProduct.do?no=${no!}&prodname=${prodname!}"/>
</@m.page>
