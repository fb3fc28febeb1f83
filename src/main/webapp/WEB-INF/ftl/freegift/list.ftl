<@m.page title="Customer rebates">
<form method="get" action="giftInterbatemgList.do">applyerId <input name="applyerId" value="${condition.applyerId!}"> rebateNo <input name="rebateNo" value="${condition.rebateNo!}"> <input type="submit" value="Search"></form>
<@m.grid rows=page.list cols=["applyerId","rebateNo","rebateMoney","withheldMoney","startDate","endDate","remark"] links={"History":"viewHistory.do"}/>
<@m.pager page=page url="giftInterbatemgList.do?applyerId=${condition.applyerId!}&rebateNo=${condition.rebateNo!}"/>
</@m.page>
