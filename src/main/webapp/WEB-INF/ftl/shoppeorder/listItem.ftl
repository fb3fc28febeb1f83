<@m.page title="shoppeOrder items">
<form action="listItem.do">no <input name="no" value="${condition.no!}"> productNo <input name="productNo" value="${condition.productNo!}"> state <input name="state" value="${condition.state!}"> <input type="submit" value="查询"></form>
<table><#list orderApplys.list as r><#if r?is_first && r?is_hash_ex && !r.id??><tr><#list r?keys as k><th>${k}</th></#list></tr></#if><tr><#if r?is_sequence><#list r as v><td>${m.cell(v!)}</td></#list><#else><#list ["no","productNo","productName","quantity","price","state"] as c><td>${m.cell(r[c]!)}</td></#list></#if></tr></#list></table>
<@m.pager orderApplys "listItem.do"/>
</@m.page>
