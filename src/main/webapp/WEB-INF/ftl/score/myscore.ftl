<@m.page title="My points">
<p>${name!}</p>
<#if memberPointsNew??><p>${memberPointsNew.memberNum!}: ${memberPointsNew.pointAName!} ${memberPointsNew.pointA!}, ${memberPointsNew.pointBName!} ${memberPointsNew.pointB!}, ${memberPointsNew.pointCName!} ${memberPointsNew.pointC!}</p></#if>
<#if memberPoints??><p>product points ${m.cell(memberPoints.prodPoint!)}, gift points ${m.cell(memberPoints.giftPoint!)}, total ${m.cell(memberPoints.totalPoint!)}</p></#if>
<form method="post" action="myscore.do">no <input name="no" value="${condition.no!}"> from <input name="createDtS" value="${m.cell(condition.createDtS!)}"> to <input name="createDtE" value="${m.cell(condition.createDtE!)}"> <input type="submit" value="Search"></form>
<p><a href="shopApply.do">Shop exchanges</a> <a href="detailed.do">Exchange history</a> <a href="../exchangeOrder/myOrders.do">My exchange orders</a></p>
<@m.grid rows=page.list cols=["no","shopName","state","orderStatusName","redeemType","productScore","giftScore","productQuantity","giftQuantity","createDt"] links={"View":"view.do"}/>
<@m.pager page=page url="myscore.do?no=${condition.no!}"/>
</@m.page>
