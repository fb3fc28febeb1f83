<@m.page title="">
<form method="post" action="list.do">
<table>#condition#</table>
<table class="complex" style="display:none;">#complex#</table>
</form>
<table>
<thead>#thead#</thead>
<tbody><#list page.list as master>#tbody#</#list></tbody>
</table>
<@m.pager page "list.do"/>
<a href="add.do">新增</a>
</@m.page>
