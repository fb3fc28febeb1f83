<@m.page title="logitic">
<table><#list logitic as k, v><tr><th>${k}</th><td>${m.cell(v!)}</td></tr></#list></table>
</@m.page>
