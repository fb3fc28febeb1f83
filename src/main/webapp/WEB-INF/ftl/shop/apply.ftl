<@m.page title="shop apply">
<p>salesman ${(salseMan.contactName)!}</p>
<@m.form action="apply.do?type=1" json=true obj=shop fields=["id","shopNumber","shopName","shopType","shopClassify","shopTel","parentDealerId","salseManId","bigAreaId","areaId","provinceId","cityId","countyId","addressDetails","outerClientNo","terminalLevel","promotionMode","shopTotalArea","shopBrandArea","isReceiveAllot","startDate"]>
<p>addresses <textarea name="addresses">${addresses!"[]"}</textarea></p>
<p>contactses <textarea name="contactses">${contacts!"[]"}</textarea></p>
</@m.form>
</@m.page>
