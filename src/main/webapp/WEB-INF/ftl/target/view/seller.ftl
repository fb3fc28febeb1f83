<@m.page title="seller">
<form action="seller_data.do" method="get">year <input name="year" value="${(condition.year)!}"> targetType <input name="targetType" value="${(condition.targetType)!}"> rowsize <input name="rowsize" value="20"> <input type="submit" value="Query"></form>
<form action="sellerCustomer_data.do" method="get">year <input name="year"> sellerName <input name="sellerName"> objectId <input name="objectId"> rowsize <input name="rowsize" value="20"> <input type="submit" value="sellerCustomer"></form>
</@m.page>
