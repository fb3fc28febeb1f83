<@m.page title="work">
<#macro notices title list><#if list?? && list?has_content><h4>${title}</h4><ul><#list list as n><li>${n.noticeTitle}</li></#list></ul></#if></#macro>
<@notices "新闻" newsNList/><@notices "公告" sysNList/><@notices "产品信息" proNList/><@notices "产品资料" proDataNList/><@notices "产品动态" dynList/>
<#if approveOrders??><h4>待审批订单</h4><ul><#list approveOrders as o><li>${o.no}</li></#list></ul></#if>
<#if applyOrders??><h4>我的订单</h4><ul><#list applyOrders as o><li>${o.no}</li></#list></ul></#if>
<p>${bottom!} ${phone!}</p>
</@m.page>
