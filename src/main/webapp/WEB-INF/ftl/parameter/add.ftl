<@m.page title="Add parameter">
<@m.form action="save.do" fields=["type","comments"]><input type="hidden" name="flag" value="1"></@m.form>
<p><a href="list.do">Parameters</a></p>
</@m.page>
