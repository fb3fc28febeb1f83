<@m.page title="predictAdjust view">
<p>${predictConfig.configNo!} ${predictConfig.configName!} state ${predictConfig.state!}</p>
<form action="getAdjustData.do" method="get">configId <input name="configId" value="${predictConfig.id!}"> queryType <input name="queryType"> <input type="submit" value="getAdjustData"></form>
<p><a href="exportExcels.do?configId=${predictConfig.id!}">exportExcels</a> <a href="list.do">list</a></p>
</@m.page>
