<@m.page title="${sfaOrder.sfaOrderNum!}">
<p>${sfaOrder.sfaOrderNum!}</p>
<@m.table rows=sfaOrderItem![] cols=["name","type"]; r></@m.table>
</@m.page>
