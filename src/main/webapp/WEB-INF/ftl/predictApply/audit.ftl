<@m.page title="predictApply audit">
<p>${predictApply.applyNo!} ${predictApply.state!} config ${predictConfig.configNo!} ${predictConfig.configName!}</p>
<pre>${predictApplyItemJson}</pre>
<form action="audit.do" method="post"><input type="hidden" name="id" value="${predictApply.id}"> auditOpinion <select name="auditOpinion"><option value="2">approvePass</option><option value="3">approveNoPass</option></select> <input type="submit" value="Audit"></form>
</@m.page>
