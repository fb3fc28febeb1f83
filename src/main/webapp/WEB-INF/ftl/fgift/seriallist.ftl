<@m.page title="Changes of the balance">
<form method="post" action="seriallist.do"><input type="hidden" name="id" value="${con.id!}">from <input name="startDate"> to <input name="endDate"> <input type="submit" value="Search"></form>
<p><a href="serialAdd.do?balanceId=${con.id!}">Add</a></p>
<table><tr><th>orderNo</th><th>useDate</th><th>useCount</th><th>orderGetCount</th><th>useAmount</th><th>orderGetAmount</th><th>remark</th></tr>
<#list list as r><#assign h=r[0]><tr><td>${h.orderNo!}</td><td>${m.cell(h.useDate!)}</td><#list ["useCount","orderGetCount","useAmount","orderGetAmount"] as f><td>${m.cell(h[f]!)}</td></#list><td>${h.remark!}</td></tr></#list></table>
</@m.page>
