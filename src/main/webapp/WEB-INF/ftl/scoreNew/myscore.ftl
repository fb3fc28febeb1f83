<@m.page title="My points">
<p>${name!}</p>
<#list memberPoints![] as p><p><#list p?keys as k>${k}: ${m.cell(p[k]!)}<#sep>, </#list></p></#list>
<form method="post" action="myscore.do">no <input name="no" value="${condition.no!}"> from <input name="createDtS" value="${m.cell(condition.createDtS!)}"> to <input name="createDtE" value="${m.cell(condition.createDtE!)}"> <input type="submit" value="Search"></form>
<p><a href="shopApply.do">Shop exchanges</a> <a href="detailed.do">Exchange history</a> <a href="../exchangeOrderNew/myOrders.do">My exchange orders</a></p>
<@m.grid rows=page.list cols=["no","shopName","state","orderStatusName","redeemType","productScore","giftScore","productQuantity","giftQuantity","createDt"] links={"View":"view.do"}/>
<@m.pager page=page url="myscore.do?no=${condition.no!}"/>
</@m.page>
