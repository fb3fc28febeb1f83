<@m.page title="allot edit">
<@m.form action="edit.do" fields=["id","allotName","allotType","startDate","endDate","showQuantity","delIds","cxQyAllotRowList"] obj=master json=true/>
<@m.jsonTable url="getQyAllotRows.do?id=${id}" fields=["productId"] cols=["id","applyerName","areaName","bigAreaName","productNo","productName","quotaNumber","residueNumber"]/>
</@m.page>
