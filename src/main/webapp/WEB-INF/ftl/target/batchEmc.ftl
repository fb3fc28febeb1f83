<@m.page title="editEmployeeMatchCustomer">
<p><a href="getEmployeeMatchCustomerPage.do?rowsize=20">getEmployeeMatchCustomerPage</a></p>
<@m.jsonform action="editBatchEmployeeMatchCustomer.do">
emcList <textarea data-json name="emcList" cols="80" rows="4">[{"customerNo":"","salemanNo":""}]</textarea>
</@m.jsonform>
</@m.page>
