<@m.page title="choose the partner">
<form action="definedCoustomerForOrder.do" method="post"><input type="hidden" name="scanOrderId" value="${scanOrderId!}">
<#list page.list as p><p><input type="radio" name="rowId" value="${p.id}"> ${p.no!} ${p.name!}</p></#list>
<input type="submit" value="OK"></form>
</@m.page>
