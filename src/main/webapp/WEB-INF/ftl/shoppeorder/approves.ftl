<@m.page title="shoppeOrder approves">
<form action="approves.do">no <input name="no" value="${condition.no!}"> state <select name="state"><#list ["dealing","dealed","all"] as s><option<#if s==(condition.state!"")> selected</#if>>${s}</option></#list></select> <input type="submit" value="查询"></form>
<@m.table rows=orderApplys.list cols=["no","applyerName","dt","quantity","totalMoney","state"]; r><a href="view.do?id=${r.id}">view</a> <a href="approve.do?id=${r.id}">approve</a></@m.table>
<@m.pager orderApplys "approves.do?state=${condition.state!}"/>
</@m.page>
