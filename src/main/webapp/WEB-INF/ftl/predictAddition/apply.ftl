<@m.page title="predictAddition apply">
<p>${pageType} ${predictAdditionApply.applyNo!} config ${predictConfig.configNo!} ${predictConfig.configName!}</p>
<form action="getPredictApplyItem.do" method="get">configId <input name="configId" value="${predictConfig.id!}"> <input type="submit" value="getPredictApplyItem"></form>
<@m.jsonform action="apply.do">
<input type="hidden" name="id" value="${predictAdditionApply.id!}">
configId <input name="configId" value="${predictConfig.id!}"> productType <input name="productType" value="${predictAdditionApply.productType!}"> applyReason <input name="applyReason" value="${predictAdditionApply.applyReason!}"><br>
predictAdditionApplyItems (productId, regionId, additionQuantity) <textarea data-json name="predictAdditionApplyItems" cols="100" rows="5">${predictApplyItemJson!"[]"}</textarea>
</@m.jsonform>
<p><a href="selectPredictConfig.do">selectPredictConfig</a> <a href="applys.do">applys</a></p>
</@m.page>
