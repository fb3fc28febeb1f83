<@m.page title="account items">
<#assign q="supplierId=${condition.supplierId!}&applyerId=${condition.applyerId!}&yearMounth=${condition.yearMounth!}">
<p><a href="exportExcel.do?${q}">excel</a> <a href="add.do?${q}&di=${condition.di!}">read</a></p>
<p>${m.cell(dto.monthShouldReceiveAmt!)} / ${m.cell(dto.monthReceivedAmt!)}</p>
<@m.table rows=dto.summaryList cols=["docDate","docType","docNum","remark","issAmt","recAmt","endAmount"]; r><a href="viewProductItem.do?${q}&docNum=${r.docNum!}">products</a></@m.table>
</@m.page>
