<@m.page title="${orderApply.no!}">
<p>${orderApply.no!} ${orderApply.partnerName!} ${m.cell(orderApply.dt!)}</p>
<@m.table rows=products cols=["no","productCode","productName","batchNum","quantity","salePrice","money"]; r></@m.table>
</@m.page>
