<@m.page title="Gifts of customers">
<p>gifts: a JSON list of gifts, e.g. [{"clientId":"...","giftId":"...","inspectProduct":"...","startDate":"${date?string("yyyy-MM-dd")}"}]; delIds: ids to delete, comma separated</p>
<@m.form action="editGifts.do" fields=["gifts","delIds"] json=true/>
<p>Customers: <#list pts![] as c>${c.applyerId!} ${c.applyerName!}<#sep>, </#list></p>
<p>Products: <#list (products![]) + (pcs![]) as p>${p.id} ${p.name!}<#sep>, </#list></p>
<p><a href="list.do">Gifts</a></p>
</@m.page>
