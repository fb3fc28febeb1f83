<@m.page title="Add rebate">
<@m.form action="add.do" fields=["applyerId","rebateNo","producttype","moneyType","rebateType","rebateMoney","withheldMoney","indentMoneyPercent","priorityDate","startDate","endDate","rebateYears","areaCode","remark"] obj={"rebateNo":bm!} json=true/>
<p><a href="list.do">Rebates</a></p>
</@m.page>
