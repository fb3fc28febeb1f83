<@m.page title="Discounts: rebateTotalList">
<form method="get" action="rebateTotalList.do">applyerId <input name="applyerId" value="${condition.applyerId!}"> producttype <input name="producttype" value="${condition.producttype!}"> from <input name="start_dates" value="${m.cell(condition.start_dates!)}"> to <input name="start_datee" value="${m.cell(condition.start_datee!)}"> <input type="submit" value="Search"></form>
<p><a href="exporttotal.do?applyerId=${condition.applyerId!}&start_dates=${m.cell(condition.start_dates!)}&start_datee=${m.cell(condition.start_datee!)}">Excel</a> <a href="list.do">Discounts</a></p>
<#if keylist??><p><#list keylist as k>${k}: ${map[k]!}<#sep>, </#list></p></#if>
<#if page.list?has_content><@m.grid rows=page.list cols=page.list[0]?keys/></#if>
<@m.pager page=page url="rebateTotalList.do?applyerId=${condition.applyerId!}"/>
</@m.page>
