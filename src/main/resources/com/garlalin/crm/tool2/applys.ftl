<@m.page title="">
<form method="post">
<table>#condition#</table>
<table class="complex" style="display:none;">#complex#</table>
</form>
<table>
<thead>#thead#</thead>
<tbody>#tbody#</tbody>
</table>
<@m.pager page "${springMacroRequestContext.requestUri}"/>
</@m.page>
