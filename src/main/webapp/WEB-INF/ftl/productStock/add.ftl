<@m.page title="new partner number">
<form action="save.do" method="post"><input type="hidden" name="customerNumber" value="${customerNumber!}"><input type="hidden" name="scanOrderId" value="${scanOrderId!}">
customerNumber ${customerNumber!} newCustomerNo <input name="newCustomerNo"> <input type="submit" value="Save"></form>
</@m.page>
