<@m.page title="shoppeapply">
<form method="post" action="apply.do" enctype="multipart/form-data">
<#list ["supplierId","channelType","bigareaId","areaId","province","city","county","storeCount","amount","state","remark","support","multipleShop"] as f><p>${f} <input name="${f}" value="${m.cell(shoppeApply[f]!)}"></p></#list>
<p>gridItmes <textarea name="gridItmes" cols="80">${shoppApplyItems!}</textarea></p>
<p>[{"storeId":"","storeName":"","storeAddress":"","storeType":"","area":"","barcode":"","quantity":1,"retailAmount":0}]</p>
<p><input type="file" name="file"></p>
<input type="submit" value="OK"></form>
<form action="AjaxSupplier.do">customer id <input name="id"> <input type="submit" value="AjaxSupplier"></form>
</@m.page>
