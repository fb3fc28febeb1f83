<@m.page title="area">
<form action="area_data.do" method="get">
year <input name="year" value="${(condition.year)!}">
type <input name="type" value="${(condition.type)!}">
channelId <input name="channelId" value="${(condition.channelId)!}">
bigareaId <input name="bigareaId" value="${(condition.bigareaId)!}">
areaId <input name="areaId" value="${(condition.areaId)!}">
customerName <input name="customerName" value="${(condition.customerName)!}">
rowsize <input name="rowsize" value="20">
<input type="submit" value="Query">
</form>

</@m.page>
