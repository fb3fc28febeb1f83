<@m.page title="partner">
<@m.grid rows=[partner] cols=["no","name","shortName","clientAppNo","phone","fax","address","isReport"]/>
<p>addresses ${addresses!}</p><p>contacts ${contacts!}</p>
<p><a href="editself.do">edit</a></p>
</@m.page>
