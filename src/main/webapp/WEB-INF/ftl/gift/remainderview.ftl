<@m.page title="Gift balance">
<#list ["applyerId","supplierId","giftType","allCount","useCount"] as f><p>${f}: ${m.cell(entity[f]!)}</p></#list>
<p><a href="remainderedit.do?id=${entity.id}">Edit</a> <a href="remainderlist.do">Balances</a></p>
</@m.page>
