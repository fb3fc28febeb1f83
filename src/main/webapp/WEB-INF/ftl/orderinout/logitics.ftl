<@m.page title="${_title!}">
<form action="${_url}">no <input name="no" value="${condition.no!}"> state <select name="state"><option value=""></option><#list ["dealing","dealed","noDealed","finance","shipments","collect","cspapprove","cspapproveNoPass"] as s><option<#if s==(condition.state!"")> selected</#if>>${s}</option></#list></select> <input type="submit" value="查询"></form>
<@m.grid rows=logitics.list cols=["no","applyerName","state","dt","quantity","shippingAddress","approveName"] links={"viewLogitic":"viewLogitic.do"}/>
<@m.pager logitics _url/>
</@m.page>
