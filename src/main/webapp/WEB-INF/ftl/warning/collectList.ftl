<@m.page title="warning summary">
<p><#list wus as w>${w.expireDate!} </#list></p>
<table><tr><th>batchNo</th><th>productNo</th><#list wus as w><th>${w.expireDate!}</th></#list></tr>
<#list WarSummaryGroupBy as s><tr><td>${s.batchNo!}</td><td>${s.productNo!}</td><#list wus as w><td><a href="detail.do?productNo=${s.productNo!}&batchNo=${s.batchNo!?url('UTF-8')}&expireDate=${w.expireDate!?url('UTF-8')}">${(s.map[w.expireDate])!0}</a></td></#list></tr></#list></table>
</@m.page>
