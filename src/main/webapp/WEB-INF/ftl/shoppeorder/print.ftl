<@m.page title="${orderApply.no!}">
<p>${orderApply.no!} ${orderApply.applyerName!} ${m.cell(orderApply.dt!)}</p>
<@m.table rows=items![] cols=["productId","quantity","price"]; r></@m.table>
</@m.page>
