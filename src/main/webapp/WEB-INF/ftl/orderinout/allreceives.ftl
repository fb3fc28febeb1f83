<@m.page title="allreceives">
<form action="allreceives.do">no <input name="no" value="${condition.no!}"> sendPartnerName <input name="sendPartnerName" value="${condition.sendPartnerName!}"> receivePartnerName <input name="receivePartnerName" value="${condition.receivePartnerName!}"> state <input name="state" value="${condition.state!}"> <input type="submit" value="查询"></form>
<p><a href="sends.do">sends</a> <a href="receives.do">receives</a></p>
</@m.page>
