<@m.page title="productStock">
<form action="list.do" method="post">crmOrderId <input name="crmOrderId" value="${(condition.crmOrderId)!}"> crmOrderNumber <input name="crmOrderNumber" value="${(condition.crmOrderNumber)!}"> scanOrderId <input name="scanOrderId" value="${(condition.scanOrderId)!}"> scanOrderNumber <input name="scanOrderNumber" value="${(condition.scanOrderNumber)!}"> crmIfaceFlag <input name="crmIfaceFlag" value="${(condition.crmIfaceFlag)!}"> <input type="submit" value="Query"></form>
<p><a href="forwordProductStock.do">productStock</a> <a href="JOBhandle.do">JOBhandle</a></p>
<table><tr><#list ["source","target","easOrderId","easOrderNumber","crmOrderId","crmOrderNumber","scanOrderId","scanOrderNumber","sfaOrderId","sfaOrderNumber","easMsg","scanMsg","crmMsg","sfaMsg","oaMsg","customerNumber"] as c><th>${c}</th></#list><th></th></tr>
<#list page.list as r><tr><#list ["sourceSystem","targetSystem","easOrderId","easOrderNumber","crmOrderId","crmOrderNumber","scanOrderId","scanOrderNumber","sfaOrderId","sfaOrderNumber","easProcessMsg","scanProcessMsg","crmProcessMsg","sfaProcessMsg","oaProcessMsg","customerNumber"] as c><td>${m.cell(r[c]!)}</td></#list>
<td><a href="repairCustomer.do?customerNumber=${r.customerNumber!}&scanOrderId=${r.scanOrderId!}&scanOrderNumber=${r.scanOrderNumber!}">repairCustomer</a> <a href="delOutProductList.do?scanOrderId=${r.scanOrderId!}&scanOrderNumber=${r.scanOrderNumber!}">products</a></td></tr></#list></table>
<@m.pager page=page url="list.do"/>
</@m.page>
