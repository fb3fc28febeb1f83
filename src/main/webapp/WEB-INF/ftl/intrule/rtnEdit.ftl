<@m.page title="Edit return rule">
<@m.jsonTable url="getRtnRows.do?id=${id!}" fields=[] cols=["id","productNo","productName","name","startDate","endDate"]/>
<p>cxQyAllotRowList: a JSON list of {id, productId, name (batch), startDate, endDate}</p>
<@m.form action="addRtnListNew.do" fields=["id","supplierId","cxQyAllotRowList"] obj={"id":id!,"supplierId":partnerId!} json=true/>
<p><a href="rtnlist.do">Return rules</a></p>
</@m.page>
