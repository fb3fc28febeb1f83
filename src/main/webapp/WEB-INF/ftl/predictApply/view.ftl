<@m.page title="predictApply view">
<p>${predictApply.applyNo!} ${predictApply.state!} config ${predictConfig.configNo!} ${predictConfig.configName!}</p>
<pre>${predictApplyItemJson}</pre>
<p><a href="exportExcels.do?configId=${predictConfig.id!}">exportExcels</a> <a href="myApplys.do">myApplys</a></p>
</@m.page>
