<@m.page title="Discount">
<#list ["applyerId","rebateNo","oaCode","producttype","moneyType","rebateType","rebateMoney","withheldMoney","indentMoneyPercent","priorityDate","startDate","endDate","rebateYears","applyApartment","areaCode","remark","state","updateRemark"] as f><p>${f}: ${m.cell(master[f]!)}</p></#list>
<#if ibs??><p>${ibs} rebates of the customer: products ${cp_sum} (${sum_product}, available ${ky_sum_product}), gifts ${zp_sum} (${sum_gift}, available ${ky_sum_gift})<#if qp_sum??>, whole orders ${qp_sum} (${sum_all}, available ${ky_sum_all})</#if></p></#if>
<p><a href="viewHistory.do?id=${master.id}">History</a> <a href="findRecords.do?id=${master.id}">Records</a> <a href="list.do">Discounts</a></p>
</@m.page>
