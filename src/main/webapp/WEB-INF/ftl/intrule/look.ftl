<@m.page title="Order rule">
<#list ["productId","applyerId","controlContent","locusOfControl","productIds","applyControl","applyControlType","approvalControl","approvalControlType","controllingValue","controllingScope","isAll","startDate","endDate","remark"] as f><p>${f}: ${m.cell(master[f]!)}</p></#list>
<p><a href="edit.do?id=${master.id}">Edit</a> <a href="list.do">Order rules</a></p>
</@m.page>
