<@m.page title="Approved discounts">
<form method="get" action="applys.do">rebateNo <input name="rebateNo" value="${condition.rebateNo!}"> <input type="submit" value="Search"></form>
<#if ibs??><p>${ibs} rebates of the customer: products ${cp_sum} (${sum_product}, available ${ky_sum_product}), gifts ${zp_sum} (${sum_gift}, available ${ky_sum_gift})<#if qp_sum??>, whole orders ${qp_sum} (${sum_all}, available ${ky_sum_all})</#if></p></#if>
<p><a href="exportapplyslist.do">Excel</a></p>
<@m.grid rows=page.list cols=["applyerId","rebateNo","oaCode","producttype","moneyType","rebateMoney","withheldMoney","startDate","endDate","state"] links={"Look":"lookapply.do","History":"viewHistoryApply.do"}/>
<@m.pager page=page url="applys.do?rebateNo=${condition.rebateNo!}"/>
</@m.page>
