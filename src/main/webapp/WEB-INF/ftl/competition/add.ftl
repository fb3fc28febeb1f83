<@m.page title="competition">
<@m.form action="add.do" multipart=true obj=competition fields=["bigArea","channelId","province","city","clientId","partnerUserName","partnerUserPhone","clientUserName","clientUserPhone","orgUserName","orgUserPhone","lsxtMoney","startDate","endDate","comMonthlyTarget","comSumTarget","days","sketch"]>
<p>json (competCosts: cost, feeType, chainCost, marketCost, partnerCost, places) <input name="json" value="[]"></p>
<p><input type="hidden" name="state" value="0"><input type="file" name="file"></p>
</@m.form>
</@m.page>
