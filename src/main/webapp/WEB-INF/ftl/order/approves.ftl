<@m.page title="approves">
<form action="approves.do">no <input name="no" value="${condition.no!}"> applyerName <input name="applyerName" value="${condition.applyerName!}"> state <select name="state"><option value=""></option><#list ["dealing","dealed","noDealed","finance","shipments","collect","cspapproveNoPass","verify","all"] as s><option<#if s==(condition.state!"")> selected</#if>>${s}</option></#list></select> <input type="submit" value="查询"></form>
<@m.table rows=orderApplys.list cols=["no","applyerName","supplierName","dt","quantity","totalMoney","state"]; r><a href="view.do?id=${r.id}">view</a> <a href="approve.do?id=${r.id}">approve</a> <a href="cancelLockApproveHandle.do?id=${r.id}">unlock</a></@m.table>
<@m.pager orderApplys "approves.do?state=${condition.state!}"/>
</@m.page>
