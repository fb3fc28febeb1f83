<@m.page title="Add order rule">
<@m.form action="add.do" fields=["applyerId","controlContent","locusOfControl","productIds","applyControl","applyControlType","approvalControl","approvalControlType","controllingValue","controllingScope","isAll","startDate","endDate","remark"] json=true/>
<p><a href="list.do">Order rules</a></p>
</@m.page>
