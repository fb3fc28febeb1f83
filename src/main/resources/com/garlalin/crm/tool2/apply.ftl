<@m.page title="">
<form id="frm" method="post">
<#include "/#packageName#/baseEdit.ftl">
<input type="button" id="save" value="保存" class="m-btn"/> <input type="button" id="submit" value="提交" class="m-btn"/>
</form>
<script type="text/javascript">#slaveListDS#</script>
<script type="text/javascript" src="${springMacroRequestContext.contextPath}/js/#packageName#/apply.js"></script>
<script type="text/javascript" src="${springMacroRequestContext.contextPath}/js/#packageName#/deal.js"></script>
</@m.page>
