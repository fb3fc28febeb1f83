<@m.page title="${sfaOrder.sfaOrderNum!}">
<#assign o=sfaOrder>
<p>sfaOrderNum ${o.sfaOrderNum!} · orderStatus ${o.orderStatus!} · orderIfaceStatus ${o.orderIfaceStatus!}</p>
<p><code>${sfaOrderItem!}</code></p>
<#if approve??><form method="post" action="approve.do"><input type="hidden" name="id" value="${o.id}">type <select name="type"><option>pass</option><option>notpass</option></select> <input type="submit" value="OK"></form></#if>
<a href="sfaOrderList.do">&lt;</a>
</@m.page>
