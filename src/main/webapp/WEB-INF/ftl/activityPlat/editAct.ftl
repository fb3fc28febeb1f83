<@m.page title="activity edit">
<#include "/activityPlat/actForm.ftl">
</@m.page>
