<@m.page title="Edit order rule">
<@m.form action="edit.do" fields=["id","productId","applyerId","controlContent","locusOfControl","productIds","applyControl","applyControlType","approvalControl","approvalControlType","controllingValue","controllingScope","isAll","startDate","endDate","remark"] obj=master json=true/>
<p><a href="list.do">Order rules</a></p>
</@m.page>
