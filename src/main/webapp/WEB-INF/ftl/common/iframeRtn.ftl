<@m.page title="Result">
<pre>${rtn!}</pre>
<p><a href="javascript:history.back()">&lt;</a></p>
</@m.page>
