<@m.page title="activity add">
<#include "/activityPlat/actForm.ftl">
</@m.page>
