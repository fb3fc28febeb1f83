<@m.page title="Refresh the caches">
<form method="post" action="refresh.do"><input type="submit" value="Refresh all caches"></form>
<form method="post" action="dicRefresh.do"><input type="submit" value="Refresh the dictionary and activities"></form>
</@m.page>
