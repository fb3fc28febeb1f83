<@m.page title="">
<form id="frm" method="post" action="<#if (master.id)??>edit.do<#else>add.do</#if>">
<table>#tbody#</table>
<input type="submit" value="保存" class="m-btn"/> <a href="list.do">返回</a>
</form>
<script type="text/javascript">$(document).ready(function(){#scriptReady#});</script>
</@m.page>
