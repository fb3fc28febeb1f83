<@m.page title="annualReport">
<form action="${(condition.reportType!"")=="2"?then("myAnnualReport.do","annualReport.do")}">applyerName <input name="applyerName" value="${condition.applyerName!}"> <input type="submit" value="查询"></form>
<p><a href="listExcle.do?reportType=${condition.reportType!}">Excel</a></p>
<table><#list reports.list as r><#if r?is_first><tr><#list r?keys as k><th>${k}</th></#list></tr></#if><tr><#list r?values as v><td>${m.cell(v!)}</td></#list></tr></#list></table>
<@m.pager reports "annualReport.do"/>
</@m.page>
