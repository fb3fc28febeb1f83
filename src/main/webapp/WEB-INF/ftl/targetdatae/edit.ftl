<@m.page title="targetdatae edit">
<@m.jsonform action="edit.do">
<input type="hidden" name="id" value="${master.id}">
<input type="hidden" name="applyerId" value="${master.applyerId!}"><input type="hidden" name="supplierId" value="${master.supplierId!}"><input type="hidden" name="userId" value="${master.userId!}">
type <input name="type" value="${master.type!}"> year <input name="year" value="${(master.year?c)!}"> brand <input name="brand" value="${master.brand!}"> targetTotal <input name="targetTotal" value="${master.targetTotal!}"><br>
<#list 1..12 as i>m${i} <input name="m${i}" size="6" value="${master["m"+i]!}"> </#list>
</@m.jsonform>
</@m.page>
