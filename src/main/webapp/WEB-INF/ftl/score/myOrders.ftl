<@m.page title="My exchange orders">
<form method="post" action="myOrders.do">no <input name="no" value="${condition.no!}"> from <input name="createDtS" value="${m.cell(condition.createDtS!)}"> to <input name="createDtE" value="${m.cell(condition.createDtE!)}"> <input type="submit" value="Search"></form>
<p><a href="edit.do">New</a> <a href="selHistoryOrderProducts.do">Exchanged products</a></p>
<@m.grid rows=page.list cols=["no","shopName","state","orderStatusName","redeemType","productScore","giftScore","productQuantity","giftQuantity","createDt"] links={"View":"view.do","Edit":"edit.do","Delete":"del.do"}/>
<@m.pager page=page url="myOrders.do?no=${condition.no!}"/>
</@m.page>
