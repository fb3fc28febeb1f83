<@m.page title="account items">
<p><a href="exportExcel.do?supplierId=${condition.supplierId!}&applyerId=${condition.applyerId!}&yearMounth=${condition.yearMounth!}">excel</a>
<a href="add.do?supplierId=${condition.supplierId!}&applyerId=${condition.applyerId!}&yearMounth=${condition.yearMounth!}&di=${condition.di!}">confirm</a></p>
<@m.grid rows=(dto.list)![] cols=["bizDate","billNo","billType","amount","balance"]/>
</@m.page>
