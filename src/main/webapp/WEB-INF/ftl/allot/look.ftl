<@m.page title="${master.allotName!}">
<p>${master.allotName!} · ${master.allotType!} · ${m.cell(master.startDate!)} - ${m.cell(master.endDate!)}</p>
<@m.table rows=master.cxQyAllotRowList![] cols=["applyerName","areaName","bigAreaName","productNo","productName","quotaNumber"]; r></@m.table>
<a href="list.do">&lt;</a>
</@m.page>
