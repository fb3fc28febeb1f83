<@m.page title="send">
<p>${(orderInOut.no)!}</p>
<pre>${orderInOutItemItems!}</pre>
<@m.form action="send.do" fields=["id","dt","repositoryId","operatorName"] obj=opt json=true/>
</@m.page>
