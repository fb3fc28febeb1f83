<@m.page title="productionPlan apply">
<p>configs: <a href="getPredictConfigs.do?planType=A">A</a> <a href="getPredictConfigs.do?planType=B">B</a></p>
<form action="getPredictApplys.do">items of the configs <input name="data"> <input type="submit" value="Items"></form>
<form action="exportExcel.do">template of the configs <input name="id"> <input type="submit" value="Export"></form>
<@m.form action="apply.do" fields=["planName","planType","configId","state","remark"] obj=productionPlan json=true>
<p>items (productId, productNo, productName, safeQuantity, nowQuantity, packQuantity, additionQuantity, nextMonthQuantity, productionBatch, productionPlanQuantity) <textarea name="items" cols="100" rows="4">[]</textarea></p>
</@m.form>
<form action="importData.do" method="post" enctype="multipart/form-data">configId <input name="configId"> <input type="file" name="uploadfile_1"> <input type="submit" value="Import"></form>
<p><a href="list.do">list</a></p>
</@m.page>
