<@m.page title="${master.allotName!}">
<p>${master.allotName!} · ${master.allotType!} · ${m.cell(master.startDate!)} - ${m.cell(master.endDate!)}</p>
<@m.jsonTable url="getQyAllotRows.do?id=${id}" fields=["productId"] cols=["applyerName","areaName","bigAreaName","productNo","productName","quotaNumber","residueNumber"]/>
<a href="list.do">&lt;</a>
</@m.page>
