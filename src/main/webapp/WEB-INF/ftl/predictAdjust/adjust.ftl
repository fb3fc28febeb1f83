<@m.page title="predictAdjust adjust">
<p>${predictConfig.configNo!} ${predictConfig.configName!} state ${predictConfig.state!}</p>
<form action="getAdjustData.do" method="get">configId <input name="configId" value="${predictConfig.id!}"> queryType <input name="queryType"> <input type="submit" value="getAdjustData"></form>
<form action="exportExcelTemplate.do" method="get">configId <input name="configId" value="${predictConfig.id!}"> queryType <input name="queryType"> <input type="submit" value="exportExcelTemplate"></form>
<form action="intoExcel.do" method="post" enctype="multipart/form-data"><input type="hidden" name="configId" value="${predictConfig.id!}"> file <input type="file" name="file"> <input type="submit" value="intoExcel"></form>
<@m.jsonform action="apply.do">
configId <input name="configId" value="${predictConfig.id!}"><br>
predictAdjustItems <textarea data-json name="predictAdjustItems" cols="100" rows="5">[]</textarea>
</@m.jsonform>
<p><a href="list.do">list</a></p>
</@m.page>
