<@m.page title="activity add">
<#include "actForm.ftl">
</@m.page>
