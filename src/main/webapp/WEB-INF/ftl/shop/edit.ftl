<@m.page title="shop edit">
<p>${currentParnertName!} / salesman ${(salseMan.contactName)!}</p>
<@m.form action="editShopView.do" json=true obj=shop fields=["id","shopNumber","shopName","shopType","shopClassify","shopTel","parentDealerId","salseManId","bigAreaId","areaId","provinceId","cityId","countyId","addressDetails","outerClientNo","terminalLevel","delIds"]>
<p>addresses <textarea name="addresses"><#if (addresses!"null") != "null">${addresses}<#else>[]</#if></textarea></p>
<p>contactses <textarea name="contactses">${contacts!"[]"}</textarea></p>
</@m.form>
</@m.page>
