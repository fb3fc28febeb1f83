<@m.page title="targetAll">
<form action="targetAll_data.do" method="get">
year <input name="year" value="${(condition.year)!}">
type <input name="type" value="${(condition.type)!}">
channelId <input name="channelId" value="${(condition.channelId)!}">
bigareaId <input name="bigareaId" value="${(condition.bigareaId)!}">
areaId <input name="areaId" value="${(condition.areaId)!}">
customerName <input name="customerName" value="${(condition.customerName)!}">
rowsize <input name="rowsize" value="20">
<input type="submit" value="Query">
</form>
<form action="export.do" method="get">byType <select name="byType"><option>all</option><option>seller</option></select> year <input name="year"> <input type="submit" value="Excel"></form>
<p><a href="org.do">org</a> <a href="channel.do">channel</a> <a href="bigarea.do">bigarea</a> <a href="area.do">area</a> <a href="customer.do">customer</a> <a href="seller.do">seller</a> <a href="sellerCustomer.do">sellerCustomer</a></p>
</@m.page>
