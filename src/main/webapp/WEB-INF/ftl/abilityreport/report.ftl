<@m.page title="abilityreport">
<form action="report.do" method="get">year <input name="year" value="${(condition.year?c)!}"> <input type="submit" value="Query"></form>
<p>${abilityItems!}</p>
<p>${colModel!}</p>
<form action="report_data.do" method="post">year <input name="year" value="${(condition.year?c)!}"> applyerName <input name="applyerName"> channelId <input name="channelId"> bigAreaId <input name="bigAreaId"> areaId <input name="areaId"> pageNo <input name="pageNo" value="1"> rowsize <input name="rowsize" value="20"> <input type="submit" value="Data"></form>
</@m.page>
