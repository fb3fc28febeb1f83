<@m.page title="predictAdjust audit">
<p>${predictConfig.configNo!} ${predictConfig.configName!} state ${predictConfig.state!}</p>
<form action="audit.do" method="post"><input type="hidden" name="configId" value="${predictConfig.id!}"> auditOpinion <select name="auditOpinion"><option>approvePass</option><option>approveNoPass</option></select> <input type="submit" value="Audit"></form>
</@m.page>
