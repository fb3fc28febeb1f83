<@m.page title="Post">
<table><#list ["postName","no","roletype","parentId","startDate","endDate"] as f><tr><th>${f}</th><td>${m.cell(cm[f]!)}</td></tr></#list></table>
<p><a href="edit.do?id=${cm.id}">Edit</a> <a href="list.do?parentId=${cm.parentId!}">Posts</a></p>
<h3>Shops</h3><table id="shops"><tr><th>shopNo</th><th>shopName</th><th>startDate</th><th>endDate</th></tr></table>
<h3>Partners</h3><table id="partners"><tr><th>applyerId</th><th>startdate</th><th>enddate</th></tr></table>
<script>
function rows(url,id,cols){fetch(url,{headers:{Accept:'application/json'}}).then(function(r){return r.json()}).then(function(p){var t=document.getElementById(id);
p.list.forEach(function(r){var tr=t.insertRow(-1);cols.forEach(function(c){var v=r[c];tr.insertCell(-1).textContent=v==null?'':/date/i.test(c)?new Date(v).toISOString().slice(0,10):v})})})}
rows('editShop.do?rowsize=100&postId=${cm.id}','shops',['shopNo','shopName','startDate','endDate']);
rows('editPartner.do?rowsize=100&postId=${cm.id}','partners',['applyerId','startdate','enddate']);
</script>
</@m.page>
