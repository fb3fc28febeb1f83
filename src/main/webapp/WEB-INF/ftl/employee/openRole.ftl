<@m.page title="Roles of the person">
<form action="saveRole.do" onsubmit="var r=[];this.querySelectorAll('input[name=ruId]:checked').forEach(function(i){r.push(i.value)});var x=new XMLHttpRequest();x.open('POST',this.action);x.setRequestHeader('Content-Type','application/json');x.setRequestHeader('X-Requested-With','XMLHttpRequest');x.onload=function(){document.getElementById('answer').textContent=x.responseText};x.send(JSON.stringify({id:'${id!}',orgId:'${orgId!}',ruId:r.join(',')}));return false">
<#list rus as r><div><label><input type="checkbox" name="ruId" value="${r.id}"<#if roleMap[r.id]??> checked</#if>> ${r.roleName!}</label></div></#list>
<input type="submit" value="Save"></form><pre id="answer"></pre>
<p><a href="list.do?orgId=${orgId!}&partnerId=${partnerId!}">People</a></p>
</@m.page>
