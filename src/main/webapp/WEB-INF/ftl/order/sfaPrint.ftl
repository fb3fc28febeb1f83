<@m.page title="${sfaOrder.sfaOrderNum!}">
<p>${sfaOrder.sfaOrderNum!}</p>
<@m.table rows=sfaOrderItem![] cols=["productId","quantity","price"]; r></@m.table>
</@m.page>
