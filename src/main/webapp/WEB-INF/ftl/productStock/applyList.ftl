<@m.page title="orders to check">
<table><tr><#list ["indentNumber","indentDate","collectNumber","shippingAddress","contacts","phone","orderContacts","id"] as c><th>${c}</th></#list><th></th></tr>
<#list page.list as r><tr><#if r?is_sequence><#list r as v><td>${m.cell(v!)}</td></#list><td><a href="backCheck.do?id=${r[7]!}">backCheck</a></td><#else><td colspan="8">${r.indentNumber!}</td><td><a href="backCheck.do?id=${r.id}">backCheck</a></td></#if></tr></#list></table>
<@m.pager page=page url="JOBhandle.do"/>
</@m.page>
