<@m.page title="competition">
<@m.grid rows=[competition] cols=["bigArea","channelId","province","city","partnerUserName","startDate","endDate","comMonthlyTarget","comSumTarget","sketch","state"]/>
<@m.grid rows=competition.competCosts![] cols=["feeType","cost","chainCost","marketCost","partnerCost","places"]/>
<p><a href="edit.do?id=${competition.id!}">edit</a></p>
</@m.page>
