<@m.page title="Person">
<table><#list ["empno","fullname","persontype","roletype","mf","primaryphone","phonenumber","email","idnumber","birthdate","hiredate","startdate","enddate","address"] as f><tr><th>${f}</th><td>${m.cell(emp[f]!)}</td></tr></#list>
<tr><th>account</th><td>${(ep.account)!}</td></tr></table>
<p>region ${region!}</p><p>position ${position!}</p><p>personOrgs ${personOrgs!}</p>
<p><a href="update.do?id=${emp.id}&orgId=${orgId!}&partnerId=${partnerId!}">Edit</a> <a href="list.do?orgId=${orgId!}&partnerId=${partnerId!}">People</a></p>
</@m.page>
