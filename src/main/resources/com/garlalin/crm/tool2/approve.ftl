<@m.page title="">
<form id="frm" method="post">
#businessId#
<#include "/#packageName#/baseView.ftl">
<textarea name="remark"></textarea>
<input type="button" id="pass" value="通过" class="m-btn"/> <input type="button" id="reject" value="驳回" class="m-btn"/>
</form>
<script type="text/javascript">#slaveListDS#</script>
<script type="text/javascript" src="${springMacroRequestContext.contextPath}/js/#packageName#/approve.js"></script>
<script type="text/javascript" src="${springMacroRequestContext.contextPath}/js/#packageName#/view.js"></script>
</@m.page>
