<@m.page title="">
<form id="frm" method="post">
<#include "/#packageName#/baseEdit.ftl">
<input type="button" id="pass" value="通过" class="m-btn"/> <input type="button" id="reject" value="驳回" class="m-btn"/>
</form>
<script type="text/javascript">#slaveListDS#</script>
<script type="text/javascript" src="${springMacroRequestContext.contextPath}/js/#packageName#/audit.js"></script>
<script type="text/javascript" src="${springMacroRequestContext.contextPath}/js/#packageName#/deal.js"></script>
</@m.page>
