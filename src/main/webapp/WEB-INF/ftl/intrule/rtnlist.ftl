<@m.page title="Return rules">
<form method="post" action="rtnlist.do">productid <input name="productid"> <input type="submit" value="Search"> <input type="submit" formaction="outRtnRule.do" value="Excel"></form>
<p><a href="addRtnList.do">Add</a> <a href="inputRtnRule.do">Import</a> <a href="inputOnlyProduct.do">Import products</a> <a href="showError.do">Import results</a></p>
<table><tr><th>partnerId</th><th>startDate</th><th>endDate</th><th></th></tr>
<#list page.list as r><tr><td>${r.partnerId!}</td><td>${m.cell(r.startDate!)}</td><td>${m.cell(r.endDate!)}</td>
<td><a href="rtnLook.do?id=${r.partnerId!}">Look</a> <a href="rtnEdit.do?id=${r.partnerId!}">Edit</a> <a href="deleteRtnRule.do?id=${r.partnerId!}">Delete</a></td></tr></#list></table>
<@m.pager page=page url="rtnlist.do"/>
</@m.page>
