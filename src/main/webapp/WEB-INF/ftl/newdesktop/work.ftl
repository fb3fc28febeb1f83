<@m.page title="work">
<h3>${userName} - ${partnerName}</h3>
<#macro notices title list><#if list?? && list?has_content><h4>${title}</h4><ul><#list list as n><li>${n.noticeTitle}</li></#list></ul></#if></#macro>
<@notices "新闻" newsNList/><@notices "公告" sysNList/><@notices "产品信息" proNList/><@notices "产品资料" proDataNList/><@notices "产品动态" dynList/><@notices "广告" advertList/>
<#if hit?? && hit.size gt 0><h4>低于最低库存的产品</h4><p>${hit.size} 个产品，共缺 ${hit.countmin}</p></#if>
<#if approveOrders??><h4>待审批订单</h4><ul><#list approveOrders as o><li>${o.no}</li></#list></ul></#if>
<#if applyOrders??><h4>我的订单</h4><ul><#list applyOrders as o><li>${o.no}</li></#list></ul></#if>
<p>${bottom} ${phone}</p>
</@m.page>
