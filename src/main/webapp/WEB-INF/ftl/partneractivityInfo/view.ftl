<@m.page title="partnerActInfo view">
<p>${actInfoEntity.code!} ${actInfoEntity.type!} ${actInfoEntity.status!}</p>
<table><tr><th>order</th><th>activityName</th><th>total</th><th>totalGain</th><th>totalUse</th><th></th></tr>
<#list activityInfos.list as r><tr><td>${r[1].no!}</td><td>${r[0].activityName!}</td><td>${m.cell(r[0].total!)}</td><td>${m.cell(r[0].totalGain!)}</td><td>${m.cell(r[0].totalUse!)}</td><td><a href="productview.do?id=${r[1].id}&actid=${r[0].activityId!}">products</a></td></tr></#list></table>
<@m.pager page=activityInfos url="view.do?id=${actInfoEntity.code!}"/>
<p><a href="exportProductView.do?id=${actInfoEntity.code!}&actid=${RequestParameters.actid!}">Excel</a></p>
</@m.page>
