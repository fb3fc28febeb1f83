<@m.page title="partnerActivity initValue">
<#if partnerActivity??><p>${partnerActivity.activityId!} ${partnerActivity.partnerId!} ${partnerActivity.partnerName!}</p></#if>
<form action="updateInitValue.do" method="post"><input type="hidden" name="id" value="${(partnerActivity.id)!}">initValue <input name="initValue" value="${m.cell((partnerActivity.initValue)!)}"> <input type="submit" value="Save"></form>
</@m.page>
