<@m.page title="competition">
<@m.form action="edit.do" multipart=true obj=competition fields=["id","bigArea","channelId","province","city","clientId","partnerUserName","partnerUserPhone","clientUserName","clientUserPhone","orgUserName","orgUserPhone","lsxtMoney","startDate","endDate","comMonthlyTarget","comSumTarget","days","sketch","delIds","fileId"]>
<p>json (competCosts) <input name="json" value="${(cost!"[]")?html}"></p>
<p><input type="hidden" name="state" value="${competition.state!}"><input type="file" name="file"></p>
</@m.form>
</@m.page>
