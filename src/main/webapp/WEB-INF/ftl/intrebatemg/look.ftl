<@m.page title="Rebate">
<#list ["applyerId","rebateNo","producttype","moneyType","rebateType","rebateMoney","withheldMoney","indentMoneyPercent","priorityDate","startDate","endDate","rebateYears","areaCode","remark"] as f><p>${f}: ${m.cell(master[f]!)}</p></#list>
<p>${ibs} rebates of the customer: products ${cp_sum} (${sum_product}, available ${ky_sum_product}), gifts ${zp_sum} (${sum_gift}, available ${ky_sum_gift})</p>
<p><a href="viewHistory.do?id=${master.id}">History</a> <a href="list.do">Rebates</a></p>
</@m.page>
