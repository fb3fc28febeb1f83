<@m.page title="Change">
<table><#list ["applyType","empno","fullname","persontype","roletype","phonenumber","email","startdate","enddate","account"] as f><tr><th>${f}</th><td>${m.cell(emp[f]!)}</td></tr></#list></table>
<p>region ${region!}</p><p>position ${position!}</p><p>partner ${partner!}</p><p>shop ${shop!}</p>
<p><a href="javascript:history.back()">&lt;</a></p>
</@m.page>
