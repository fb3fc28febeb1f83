<@m.page title="Gift balances">
<form method="post" action="remainderlist.do">clientId <input name="clientId" value="${con.clientId!}"> <input type="submit" value="Search"></form>
<p><a href="remainderadd.do">Add</a></p>
<table><tr><th>customer</th><th>giftType</th><th>allCount</th><th>useCount</th><th></th></tr>
<#list page.list as r><#assign b=r[0]><tr><td>${r[1].applyerName!b.applyerId}</td><td>${b.giftType!}</td><td>${m.cell(b.allCount!)}</td><td>${m.cell(b.useCount!)}</td>
<td><a href="remainderview.do?id=${b.id}">View</a> <a href="remainderedit.do?id=${b.id}">Edit</a> <a href="seriallist.do?id=${b.id}">Uses</a> <a href="serialAdd.do?balanceId=${b.id}">Add use</a></td></tr></#list></table>
<@m.pager page=page url="remainderlist.do?clientId=${con.clientId!}"/>
</@m.page>
