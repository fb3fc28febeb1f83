<@m.page title="">
<#include "/#packageName#/baseView.ftl">
<script type="text/javascript">#slaveListDS#</script>
<script type="text/javascript" src="${springMacroRequestContext.contextPath}/js/#packageName#/view.js"></script>
</@m.page>
