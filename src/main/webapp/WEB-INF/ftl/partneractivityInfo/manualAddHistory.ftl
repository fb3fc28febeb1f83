<@m.page title="partnerActInfo add">
<form action="manualAddHistory.do" method="post">activityId <input name="activityId" value="${activityId!}"> partnerId <input name="partnerId" value="${partnerId!}"> changeValue <input name="changeValue"> <input type="submit" value="Save"></form>
</@m.page>
