<@m.page title="expbalance channel">
<form action="channel.do">year <input name="year" value="${condition.year!}"> subType <input name="subType" value="${condition.subType!}"> <input type="submit" value="查询"></form>
<p><a href="export.do?byType=channel&year=${condition.year!}">导出</a></p>
<@m.grid rows=page.list cols=["channelId","bigareaId","areaId","customerId","type","subType","usedAmount","usingAmount"] links={"明细":"detailed.do?subType="} key="subType"/>
<@m.pager page "channel.do?year=${condition.year!}"/>
</@m.page>
