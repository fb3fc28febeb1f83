<@m.page title="OA department expense item">
<#assign o=oaDepartmentExpenseItem>
<table><#list ["oaDepartmentName","cspDepartmentNames","typeName","expenseItemCode","expenseItemName","propelName","detailedPartnerName","createDt"] as f><tr><th>${f}</th><td>${m.cell(o[f]!)}</td></tr></#list></table>
<p><a href="edit.do?id=${o.id}">Edit</a> <a href="list.do">List</a></p>
</@m.page>
