<@m.page title="Approve the imported discounts">
<form method="post" action="batchApproveExcel.do">
<table><tr><th></th><th>applyerId</th><th>rebateNo</th><th>producttype</th><th>rebateMoney</th><th>startDate</th><th>endDate</th></tr>
<#list intRebatemgs![] as r><tr><td><input type="checkbox" name="id" value="${r.id}" checked></td><td>${r.applyerId!}</td><td>${r.rebateNo!}</td><td>${r.producttype!}</td><td>${m.cell(r.rebateMoney!)}</td><td>${m.cell(r.startDate!)}</td><td>${m.cell(r.endDate!)}</td></tr></#list></table>
<input type="submit" value="Approve"></form>
<p><a href="list.do">Discounts</a></p>
</@m.page>
