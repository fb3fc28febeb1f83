<@m.page title="shoppeapply">
<form method="post" action="edit.do" enctype="multipart/form-data">
<input type="hidden" name="id" value="${shoppeApply.id!}">
<#list ["supplierId","channelType","bigareaId","areaId","province","city","county","storeCount","amount","state","remark","support","multipleShop"] as f><p>${f} <input name="${f}" value="${m.cell(shoppeApply[f]!)}"></p></#list>
<p>itmesIds (items to remove) <input name="itmesIds"> fileIds (files to remove) <input name="fileIds"></p>
<p>gridItmes <textarea name="gridItmes" cols="80">${shoppApplyItems!}</textarea></p>
<p>[{"storeId":"","storeName":"","storeAddress":"","storeType":"","area":"","barcode":"","quantity":1,"retailAmount":0}]</p>
<p><input type="file" name="file"></p>
<#list shoppeApply.shoppeApplyFiles![] as f><p>${f.fileName!} <a href="deletefile.do?id=${f.id}">delete</a></p></#list>
<input type="submit" value="OK"></form>
<form action="AjaxSupplier.do">customer id <input name="id"> <input type="submit" value="AjaxSupplier"></form>
</@m.page>
