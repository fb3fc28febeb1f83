<@m.page title="client">
<@m.grid rows=[partnerShop] cols=["name","no","orgtype"]/>
<#if customer??><@m.grid rows=[customer] cols=["applyerCode","applyerName","supplierName","bigAreaCode","areaCode","creditLevelCode","settlementModeCode","currencyCode","startdate","enddate"] links={"edit":"editPartner.do"}/></#if>
<p>addresses ${addresses!}</p><p>contacts ${contacts!}</p>
</@m.page>
