<@m.page title="Add return rule">
<p>supplierId: the customer (empty for all); cxQyAllotRowList: a JSON list of {productId, name (batch), startDate, endDate}</p>
<@m.form action="addRtnListNew.do" fields=["supplierId","cxQyAllotRowList"] json=true/>
<h3>One batch</h3>
<@m.form action="addRtnList.do" fields=["applyerId","productId","batch","startDate","endDate","remark"]/>
<p><a href="rtnlist.do">Return rules</a></p>
</@m.page>
