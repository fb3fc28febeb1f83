<@m.page title="Logistics">
<form method="post" action="../statistics/queryLogistics.do">batch <input name="batch"> code <input name="code"> <input type="submit" value="Search"></form>
</@m.page>
