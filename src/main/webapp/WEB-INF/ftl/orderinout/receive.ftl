<@m.page title="receive">
<p>${(orderInOut.no)!} ${(orderInOut.partnerName)!}</p>
<pre>${orderInOutItemItems!}</pre>
<@m.form action="receive.do?no=${(orderInOut.no)!}" fields=["id","dt","repositoryId","operatorName"] obj=opt json=true/>
</@m.page>
