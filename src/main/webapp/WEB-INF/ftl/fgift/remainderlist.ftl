<@m.page title="Free gift balances">
<form method="post" action="remainderlist.do">clientId <input name="clientId" value="${con.clientId!}"> useType <select name="useType">${useType}</select> <input type="submit" value="Search"></form>
<p><a href="remainderadd.do">Add</a> <a href="remainderListExcel.do?clientId=${con.clientId!}">Excel</a> <a href="addrebatearea.do">Rebate areas</a></p>
<table><tr><th>customer</th><th>giftType</th><th>initCount</th><th>extendCount</th><th>useCount</th><th>initAmount</th><th>extendAmount</th><th>useAmount</th><th></th></tr>
<#list page.list as r><#assign b=r[0]><tr><td>${r[1].applyerName!b.applyerId}</td><td>${b.giftType!}</td><#list ["initCount","extendCount","useCount","initAmount","extendAmount","useAmount"] as f><td>${m.cell(b[f]!)}</td></#list>
<td><a href="remainderview.do?id=${b.id}">View</a> <a href="remainderedit.do?id=${b.id}">Edit</a> <a href="seriallist.do?id=${b.id}">Changes</a> <a href="serialAdd.do?balanceId=${b.id}">Add change</a></td></tr></#list></table>
<@m.pager page=page url="remainderlist.do?clientId=${con.clientId!}"/>
</@m.page>
