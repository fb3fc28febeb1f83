<@m.page title="viewPrices">
<form action="viewPrices.do">applyerId <input name="applyerId" value="${applyerId!}"> <input type="submit" value="查询"></form>
<p><code>${products!}</code></p>
</@m.page>
