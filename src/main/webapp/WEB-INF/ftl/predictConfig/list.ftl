<@m.page title="predictConfig">
<form action="list.do" method="post">configNo <input name="configNo" value="${(condition.configNo)!}"> configName <input name="configName" value="${(condition.configName)!}"> predictType <select name="predictType"><option></option><option>A</option><option>B</option></select> <input type="submit" value="Query"></form>
<p><a href="add.do">add</a> <a href="partnerTree.do">partnerTree</a> <a href="getProducts.do">getProducts</a> <a href="getPartners.do">getPartners</a></p>
<@m.table rows=page.list cols=["configNo","configName","predictType","state","startDate","endDate","predictDate","rollMonth","allowAdjust"]; r><a href="view.do?id=${r.id}">view</a> <a href="add.do?id=${r.id}">edit</a> <a href="view.do?id=${r.id}&type=publish">publish</a> <a href="cancel.do?id=${r.id}">cancel</a> <a href="del.do?id=${r.id}">del</a></@m.table>
<@m.pager page=page url="list.do?configNo=${(condition.configNo)!}"/>
</@m.page>
