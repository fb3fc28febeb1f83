<@m.page title="Change the rebate's held amount">
<p>state 3 adds the amount, 4 subtracts it.</p>
<@m.form action="viewHistoryadd.do" fields=["rebateId","state","withheldMoney","orderNo"] obj={"rebateId":id!,"state":"3"}/>
<p><a href="viewHistory.do?id=${id!}">Changes</a></p>
</@m.page>
