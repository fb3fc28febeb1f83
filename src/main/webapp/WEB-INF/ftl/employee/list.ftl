<@m.page title="People">
<#assign q="orgId=${orgId!}&partnerId=${partnerId!}">
<form method="post" action="list.do"><input type="hidden" name="orgId" value="${orgId!}"><input type="hidden" name="partnerId" value="${partnerId!}">
no <input name="no" value="${no!}"> contactName <input name="contactName" value="${contactName!}"> mobile <input name="mobile" value="${mobile!}"> <input type="submit" value="Search"></form>
<p><a href="add.do?${q}">Add</a> <a href="exportExcel.do?${q}&no=${no!}&contactName=${contactName!}&mobile=${mobile!}">Excel</a>
<a href="upload.do">Import</a> <a href="uploadOut.do">Import outside contacts</a> <a href="uploadAccount.do">Import accounts</a> <a href="uploadRole.do">Import roles</a> <a href="orgTree.do" target="_top">Tree</a></p>
<@m.grid rows=page.list cols=["no","contactName","mobile","login","personType","startDate","endDate"]
 links={"View":"view.do?${q}","Edit":"update.do?${q}","Account":"openAccount.do?${q}","Password":"upPassword.do?${q}","Roles":"openRole.do?${q}","History":"findRecords.do?id=","Delete":"del.do?${q}"}/>
<#list page.list as r><#if r.login?has_content><form method="post" action="reset.do" onsubmit="return postJson(this)" style="display:inline"><input type="hidden" name="id" value="${r.id}"><input type="hidden" name="orgId" value="${orgId!}"><input type="submit" value="Reset password of ${r.login}"></form></#if>
<a href="logout.do?${q}&id=${r.id}">Log out ${r.contactName!}</a> </#list>
<pre id="answer"></pre>
<script>
function postJson(f){var o={};new FormData(f).forEach(function(v,k){o[k]=v});var x=new XMLHttpRequest();x.open('POST',f.action);x.setRequestHeader('Content-Type','application/json');x.setRequestHeader('X-Requested-With','XMLHttpRequest');
x.onload=function(){document.getElementById('answer').textContent=x.responseText};x.send(JSON.stringify(o));return false;}
</script>
<@m.pager page=page url="list.do?${q}&no=${no!}&contactName=${contactName!}&mobile=${mobile!}"/>
</@m.page>
