<@m.page title="apply">
<p>${pageType} ${predictApply.applyNo!} config ${predictConfig.configNo!} ${predictConfig.configName!}</p>
<form action="getPredictApplyItem.do" method="get">configId <input name="configId" value="${predictConfig.id!}"> <input type="submit" value="getPredictApplyItem"></form>
<form action="exportExcelTemplate.do" method="get">configId <input name="configId" value="${predictConfig.id!}"> <input type="submit" value="exportExcelTemplate"></form>
<form action="intoExcel.do" method="post" enctype="multipart/form-data">configId <input name="configId" value="${predictConfig.id!}"> file <input type="file" name="file"> <input type="submit" value="intoExcel"></form>
<@m.jsonform action="apply.do">
configId <input name="configId" value="${predictConfig.id!}"><br>
predictApplyItems (applyerId, productId, predictMonths) <textarea data-json name="predictApplyItems" cols="100" rows="5">${predictApplyItemJson}</textarea>
</@m.jsonform>
<p><a href="selectPredictConfig.do">selectPredictConfig</a> <a href="myApplys.do">myApplys</a></p>
</@m.page>
