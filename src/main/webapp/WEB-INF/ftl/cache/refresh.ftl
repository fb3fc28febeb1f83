<@m.page title="Refresh the caches">
<#-- The handlers answer JSON only (they map Accept=application/json), so the forms post as the page's script. -->
<form method="post" action="refresh.do" onsubmit="return postJson(this)"><input type="submit" value="Refresh all caches"></form>
<@m.form action="dicRefresh.do" fields=[] json=true submit="Refresh the dictionary and activities"/>
</@m.page>
