<@m.page title="Uses of the balance">
<form method="post" action="seriallist.do"><input type="hidden" name="id" value="${condition.id!}">orderNo <input name="fineNumber" value="${condition.fineNumber!}"> <input type="submit" value="Search"></form>
<p><a href="serialAdd.do?balanceId=${condition.id!}">Add</a></p>
<table><tr><th>orderNo</th><th>useDate</th><th>useCount</th><th>orderGetCount</th><th>remark</th></tr>
<#list page.list as r><#assign h=r[0]><tr><td>${h.orderNo!}</td><td>${m.cell(h.useDate!)}</td><td>${m.cell(h.useCount!)}</td><td>${m.cell(h.orderGetCount!)}</td><td>${h.remark!}</td></tr></#list></table>
<@m.pager page=page url="seriallist.do?id=${condition.id!}"/>
</@m.page>
