<@m.page title="Rule controls">
<form method="post" action="list.do">controlContent <input name="controlContent" value="${condition.controlContent!}"> applyerId <input name="applyerId" value="${condition.applyerId!}"> <input type="submit" value="Search"></form>
<p><a href="upload.do">Import</a></p>
<table><tr><th>applyerId</th><th>controlContent</th><th>locusOfControl</th><th>controllingValue</th><th>startDate</th><th>endDate</th><th></th></tr>
<#list page.list as r><tr><td>${r.applyerId!}</td><td>${r.controlContent!}</td><td>${r.locusOfControl!}</td><td>${m.cell(r.controllingValue!)}</td><td>${m.cell(r.startDate!)}</td><td>${m.cell(r.endDate!)}</td>
<td><a href="look.do?id=${r.id}&controlContent=${r.controlContent!}">Look</a></td></tr></#list></table>
<@m.pager page=page url="list.do?controlContent=${condition.controlContent!}"/>
</@m.page>
