<@m.page title="productionPlan ${title!}">
<p>${planType!} ${productionPlan.planNo!} configs ${configs!}</p>
<#if edit == "true" || (isedit!"") == "true">
<@m.form action=(approve??)?then("approve.do","edit.do") fields=["id","planName","configId","state","remark"] obj=productionPlan json=true>
<p>items <textarea name="items" cols="100" rows="6">${items!"[]"}</textarea></p>
</@m.form>
<#else>
<@m.table rows=[productionPlan] cols=["planNo","planName","planType","state","configId","remark"]/>
<@m.table rows=productionPlan.items cols=["productNo","productName","safeQuantity","nowQuantity","packQuantity","additionQuantity","nextMonthQuantity","productionBatch","productionPlanQuantity","finallyQuantity"]/>
</#if>
<p><a href="list.do">list</a></p>
</@m.page>
