<@m.page title="Edit parameter">
<@m.form action="save.do" fields=["id","type","comments","flag"] obj=parameter/>
<p><a href="list.do">Parameters</a></p>
</@m.page>
