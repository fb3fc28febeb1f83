<@m.page title="Edit rebate">
<@m.form action="edit.do" fields=["id","supplierId","applyerId","rebateNo","producttype","moneyType","rebateType","rebateMoney","withheldMoney","indentMoneyPercent","priorityDate","startDate","endDate","rebateYears","areaCode","remark"] obj=master json=true/>
<p><a href="list.do">Rebates</a></p>
</@m.page>
