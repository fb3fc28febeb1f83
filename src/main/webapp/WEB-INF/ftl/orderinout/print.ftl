<@m.page title="${orderApply.no!}">
<p>${orderApply.no!} ${orderApply.partnerName!} ${m.cell(orderApply.dt!)}</p>
<@m.table rows=products cols=["no","productCode","name","batchNum","quantity"]; r></@m.table>
</@m.page>
