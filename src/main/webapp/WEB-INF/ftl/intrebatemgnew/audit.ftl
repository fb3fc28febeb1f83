<@m.page title="Approve discount">
<#list ["applyerId","rebateNo","oaCode","producttype","moneyType","rebateType","rebateMoney","withheldMoney","indentMoneyPercent","priorityDate","startDate","endDate","rebateYears","applyApartment","areaCode","remark","state"] as f><p>${f}: ${m.cell(master[f]!)}</p></#list>
<#if ibs??><p>${ibs} rebates of the customer: products ${cp_sum} (${sum_product}, available ${ky_sum_product}), gifts ${zp_sum} (${sum_gift}, available ${ky_sum_gift})<#if qp_sum??>, whole orders ${qp_sum} (${sum_all}, available ${ky_sum_all})</#if></p></#if>
<@m.form action="audit.do" fields=["id"] obj=master json=true submit="Approve"/>
<p><a href="list.do">Discounts</a></p>
</@m.page>
