<@m.page title="Discount">
<#list ["applyerId","rebateNo","oaCode","producttype","moneyType","rebateType","rebateMoney","withheldMoney","indentMoneyPercent","priorityDate","startDate","endDate","rebateYears","applyApartment","areaCode","remark","state"] as f><p>${f}: ${m.cell(master[f]!)}</p></#list>
<p><a href="viewHistoryApply.do?id=${master.id}">History</a> <a href="applys.do">Approved discounts</a></p>
</@m.page>
