<@m.page title="Rebates">
<form method="get" action="list.do">applyerId <input name="applyerId" value="${condition.applyerId!}"> rebateNo <input name="rebateNo" value="${condition.rebateNo!}"> producttype <input name="producttype" value="${condition.producttype!}"> <input type="submit" value="Search"></form>
<#if ibs??><p>${ibs} rebates: products ${cp_sum} (${sum_product}, available ${ky_sum_product}), gifts ${zp_sum} (${sum_gift}, available ${ky_sum_gift})</p></#if>
<p><a href="add.do">Add</a></p>
<@m.grid rows=page.list cols=["applyerId","rebateNo","producttype","moneyType","rebateMoney","withheldMoney","startDate","endDate"] links={"Look":"look.do","Edit":"edit.do","Delete":"delete.do","History":"viewHistory.do","Change":"viewHistoryadd.do"}/>
<@m.pager page=page url="list.do?applyerId=${condition.applyerId!}&rebateNo=${condition.rebateNo!}"/>
</@m.page>
