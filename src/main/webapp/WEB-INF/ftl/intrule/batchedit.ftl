<@m.page title="Order rules as rows">
<@m.jsonTable url="editIntRule.do?pageno=1" fields=["applyerId","controlContent"] cols=["id","applyerId","controlContent","locusOfControl","productId","controllingValue","startDate","endDate"]/>
<p>intRules: a JSON list of rules; delIds: ids to delete, comma separated</p>
<@m.form action="editintrule.do" fields=["intRules","delIds"] json=true/>
<p><a href="list.do">Order rules</a></p>
</@m.page>
