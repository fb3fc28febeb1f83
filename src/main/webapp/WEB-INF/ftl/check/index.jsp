<@m.page title="check">
<p><a href="list.do">list</a> <a href="check.do">add</a></p>
</@m.page>
