<@m.page title="predictAddition audit">
<p>${predictAdditionApply.applyNo!} ${predictAdditionApply.state!} config ${predictConfig.configNo!} ${predictConfig.configName!}</p>
<@m.jsonform action="audit.do">
<input type="hidden" name="id" value="${predictAdditionApply.id}"><input type="hidden" name="configId" value="${predictAdditionApply.configId!}">
auditOpinion <select name="auditOpinion"><option value="2">approvePass</option><option value="3">approveNoPass</option></select><br>
predictAdditionApplyItems (adjustQuantity) <textarea data-json name="predictAdditionApplyItems" cols="100" rows="5">${predictApplyItemJson!"[]"}</textarea>
</@m.jsonform>
</@m.page>
