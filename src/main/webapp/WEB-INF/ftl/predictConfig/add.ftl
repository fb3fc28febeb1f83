<@m.page title="predictConfig add">
<@m.jsonform action="add.do">
<input type="hidden" name="id" value="${predictConfig.id!}"><input type="hidden" name="state" value="${predictConfig.state!}"><input type="hidden" name="configNo" value="${predictConfig.configNo!}">
configName <input name="configName" value="${predictConfig.configName!}">
predictType <select name="predictType"><option<#if predictConfig.predictType! == "A"> selected</#if>>A</option><option<#if predictConfig.predictType! == "B"> selected</#if>>B</option></select>
allowAdjust <input name="allowAdjust" value="${predictConfig.allowAdjust!}">
rollMonth <input name="rollMonth" value="${predictConfig.rollMonth!}"><br>
startDate <input type="date" name="startDate" value="${(predictConfig.startDate?string("yyyy-MM-dd"))!}">
endDate <input type="date" name="endDate" value="${(predictConfig.endDate?string("yyyy-MM-dd"))!}">
predictDate <input type="date" name="predictDate" value="${(predictConfig.predictDate?string("yyyy-MM-dd"))!}">
remark <input name="remark" value="${predictConfig.remark!}"><br>
productJson (productId, orderNum, property, type) <textarea name="productJson" cols="100" rows="3">${productData!"[]"}</textarea><br>
partnerJson (type, level, businessNo, businessId, startDate, endDate) <textarea name="partnerJson" cols="100" rows="3">${partnerData!"[]"}</textarea><br>
</@m.jsonform>
<form action="productImport.do" method="post" enctype="multipart/form-data">products <input type="file" name="uploadfile_1"> <input type="submit" value="Import"></form>
<form action="partnerImport.do" method="post" enctype="multipart/form-data">partners <input type="file" name="uploadfile_1"> <input type="submit" value="Import"></form>
<p><a href="list.do">list</a></p>
</@m.page>
