<@m.page title="queryByBigarea">
<form action="queryByBigarea.do" method="post">
year <input name="year" list="years" value="${(condition.year)!}"><datalist id="years"><#list years! as y><option>${y?c}</option></#list></datalist>
targetType <input name="targetType" list="targetTypes" value="${(condition.targetType)!}">
channelId <input name="channelId" value="${(condition.channelId)!}">
bigAreaCode <input name="bigAreaCode" value="${(condition.bigAreaCode)!}">
areaCode <input name="areaCode" value="${(condition.areaCode)!}">
customerName <input name="customerName" value="${(condition.customerName)!}">
<input type="submit" value="Query">
</form>
<p><a href="newQueryByBigarea.do?year=${(condition.year)!}">JSON</a></p>
<@m.table rows=list! cols=["target.objectName","target.year","target.type","m1Data","m2Data","m3Data","m4Data","m5Data","m6Data","m7Data","m8Data","m9Data","m10Data","m11Data","m12Data","yearData","yearProgress"]/>
<@m.choices id="targetTypes" url="../enum/find.do?typecode=TCBJ_PACT_TARGET_TYPE" key="name" label="val"/>
</@m.page>
