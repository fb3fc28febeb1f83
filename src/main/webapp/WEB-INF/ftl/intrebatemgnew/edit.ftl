<@m.page title="Edit discount">
<@m.form action="edit.do" fields=["id","supplierId","applyerId","rebateNo","oaCode","producttype","moneyType","rebateType","rebateMoney","withheldMoney","indentMoneyPercent","priorityDate","startDate","endDate","rebateYears","applyApartment","areaCode","remark"] obj=master json=true/>
<p><a href="list.do">Discounts</a></p>
</@m.page>
