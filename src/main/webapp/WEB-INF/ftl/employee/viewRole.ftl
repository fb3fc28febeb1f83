<@m.page title="Roles held at the change">
<ul><#list rus as r><#if roleMap[r.id]??><li>${r.roleName!}</li></#if></#list></ul>
<p><a href="javascript:history.back()">&lt;</a></p>
</@m.page>
