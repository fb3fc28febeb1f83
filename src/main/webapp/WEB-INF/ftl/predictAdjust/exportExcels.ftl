<@m.page title="exportExcels">
<p><a href="exportPredictProductExcel.do?configId=${configId!}">exportPredictProductExcel</a> <a href="exportPredictCustomerExcel.do?configId=${configId!}">exportPredictCustomerExcel</a></p>
</@m.page>
