<@m.page title="activity edit">
<#include "actForm.ftl">
</@m.page>
