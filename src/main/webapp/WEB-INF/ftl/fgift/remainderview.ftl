<@m.page title="Free gift balance">
<#list ["applyerId","supplierId","giftType","initCount","extendCount","useCount","initAmount","extendAmount","useAmount"] as f><p>${f}: ${m.cell(entity[f]!)}</p></#list>
<p><a href="remainderedit.do?id=${entity.id}">Edit</a> <a href="remainderlist.do">Balances</a></p>
</@m.page>
