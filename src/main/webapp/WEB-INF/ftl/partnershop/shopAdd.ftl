<@m.page title="shop apply">
<p>${currentPartner.name!}</p>
<@m.form action="shopApply.do" json=true obj=shop fields=["id","shopNumber","shopName","shopType","shopClassify","shopTel","outerClientNo","provinceId","cityId","countyId","addressDetails","applyType","approveState"]/>
</@m.page>
