<@m.page title="stocks">
<form action="stocks.do" method="post">applyerId <input name="applyerId" value="${condition.applyerId!}"> no <input name="no" value="${condition.no!}"> <input type="submit" value="Query"></form>
<@m.table rows=stocks cols=["productId","storageId","quantity"]; r></@m.table>
</@m.page>
