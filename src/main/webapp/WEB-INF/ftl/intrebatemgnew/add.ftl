<@m.page title="Add discount">
<@m.form action="add.do" fields=["applyerId","rebateNo","oaCode","producttype","moneyType","rebateType","rebateMoney","withheldMoney","indentMoneyPercent","priorityDate","startDate","endDate","rebateYears","applyApartment","areaCode","remark"] obj={"rebateNo":bm!} json=true/>
<p><a href="list.do">Discounts</a></p>
</@m.page>
