<@m.page title="">
<form id="frm" method="post">
<table>#tbody#</table>
#slaveList#
<input type="submit" value="保存" class="m-btn"/> <a href="list.do">返回</a>
</form>
<script type="text/javascript">#javascriptContent#</script>
</@m.page>
