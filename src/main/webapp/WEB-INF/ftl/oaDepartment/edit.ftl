<@m.page title="Edit OA department expense item">
<#assign o=oaDepartmentExpenseItem>
<form method="post" action="edit.do"><input type="hidden" name="id" value="${o.id}">
<p>oaDepartmentId <input name="oaDepartmentId" list="oaDepartments" value="${o.oaDepartmentId!}"></p><p>expenseItemCode <input name="expenseItemCode" list="expenseItems" value="${o.expenseItemCode!}"></p>
<p>propel <input name="propel" value="${o.propel!}"></p><p>detailedPartner <input name="detailedPartner" value="${o.detailedPartner!}"></p>
<input type="submit" value="OK"></form>
<@m.choices id="oaDepartments" url="../enum/getOaDepartments.do" key="id" label="name"/>
<@m.choices id="expenseItems" url="../enum/find.do?typecode=TCBJ_PACT_EXPENSE_TYPE" key="name" label="val"/>
<p><a href="list.do">List</a></p>
</@m.page>
