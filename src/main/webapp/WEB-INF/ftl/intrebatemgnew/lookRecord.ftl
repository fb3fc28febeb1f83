<@m.page title="Discount as recorded">
<#list ["applyerId","rebateNo","oaCode","producttype","moneyType","rebateType","rebateMoney","withheldMoney","indentMoneyPercent","priorityDate","startDate","endDate","rebateYears","applyApartment","areaCode","remark","state","updateRemark"] as f><p>${f}: ${m.cell(master[f]!)}</p></#list>
<p><a href="list.do">Discounts</a></p>
</@m.page>
