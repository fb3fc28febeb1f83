<@m.page title="storage">
<form action="queryStorage.do" method="post"><input type="hidden" name="partnerId" value="${partnerId!}"> name <input name="name" value="${name!}"> no <input name="no" value="${no!}"> type <input name="type" value="${type!}"> <input type="submit" value="Query"></form>
<p><a href="orgTree.do">partners</a> <a href="queryStorageNew.do">stock</a> <a href="queryLogistics.do">logistics</a> <a href="queryInout.do">in/out</a></p>
<table><tr><th>no</th><th>name</th><#list storageList as s><th><#if s == "all">all<#else>${(storageMap[s].name)!s}</#if></th></#list></tr>
<#list productList as p><tr><td>${p.no!}</td><td>${p.name!}</td><#list storageList as s><td>${m.cell((map[s][p.id])!0)}</td></#list></tr></#list></table>
</@m.page>
