<@m.page title="Gift">
<#list ["giftNo","giftNm","inspectProductNo","checkNm","clientId","inspectType","giftSource","activity","testMode","startDate","endDate"] as f><p>${f}: ${m.cell(cf[f]!)}</p></#list>
<p><a href="edit.do?id=${cf.id}">Edit</a> <a href="list.do">Gifts</a></p>
</@m.page>
