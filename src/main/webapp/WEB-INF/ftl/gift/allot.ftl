<@m.page title="Allot a gift rule to customers">
<form method="post" action="fastselect.do">name <input name="prodname" value="${con.prodname!}"> code <input name="no" value="${con.no!}"> <input type="submit" value="Search"></form>
<form method="post" action="allot.do">
<table><tr><th></th><th>code</th><th>name</th><th>area</th></tr>
<#list partners.list as c><tr><td><input type="checkbox" name="cid" value="${c.applyerId}" onchange="var v=[];this.form.querySelectorAll('[name=cid]:checked').forEach(function(e){v.push(e.value)});this.form.id.value=v.join(':')"></td><td>${c.applyerCode!}</td><td>${c.applyerName!}</td><td>${c.areaCode!}</td></tr></#list></table>
<input type="hidden" name="id">
<#list ["giftId","inspectProduct","inspectType","giftSource","startDate","endDate"] as f><p>${f} <input name="gift.${f}"></p></#list>
<input type="submit" value="Allot"></form>
<p><a href="list.do">Gifts</a></p>
</@m.page>
