<@m.page title="Edit channel">
<@m.form action="edit.do" fields=["id","name","department","startDt","endDt","partnerId"] obj=channelType json=true/>
<p><a href="list.do">Channels</a></p>
</@m.page>
