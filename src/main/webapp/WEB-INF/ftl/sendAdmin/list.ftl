<@m.page title="Orders to deliver">
<form method="post" action="list.do">no <input name="no" value="${con.no!}"> <input type="submit" value="Search"></form>
<p><a href="exportExcel.do?no=${con.no!}">Excel</a> <a href="batchImport.do">Import</a></p>
<#assign cols=["expressCompany","expressPhone","courierNumber","totalQuantity","totalPackages","pingPackages"]>
<table id="orders"><tr><th>no</th><th>applyerName</th><#list cols as c><th>${c}</th></#list></tr>
<#list orderApplys?eval_json as o><tr data-id="${o.id}"><td>${o.no!}</td><td>${o.applyerName!}</td><#list cols as c><td><input name="${c}"></td></#list></tr></#list>
</table>
<button onclick="send()">Deliver</button><pre id="answer"></pre>
<script>
function send(){var rows=[];document.querySelectorAll('#orders tr[data-id]').forEach(function(tr){var o={orderId:tr.dataset.id},n=0;
tr.querySelectorAll('input').forEach(function(i){if(i.value!==''){o[i.name]=i.value;n++}});if(n)rows.push(o)});
var x=new XMLHttpRequest();x.open('POST','apply.do');x.setRequestHeader('Content-Type','application/json');x.setRequestHeader('X-Requested-With','XMLHttpRequest');
x.onload=function(){document.getElementById('answer').textContent=x.responseText};x.send(JSON.stringify(rows));}
</script>
</@m.page>
