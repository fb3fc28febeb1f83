<#-- The common pieces of the views, imported into every template as "m". -->
<#import "/spring.ftl" as spring>

<#-- An HTML page with its title; the body is the nested content. -->
<#macro page title="">
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${title}</title>
<style>
body{font-family:sans-serif;font-size:14px;margin:0;padding:12px}
table{border-collapse:collapse}td,th{border:1px solid #ccc;padding:3px 6px}
.error{color:#c00}a{color:#036}
</style>
</head>
<body>
<#nested>
</body>
</html>
</#macro>

<#-- The error messages bound to a field of a form object, as "user.account". -->
<#macro errors path>
<@spring.bind path/>
<#list spring.status.errorMessages as msg><div class="error">${msg}</div></#list>
</#macro>

<#-- Links to the other pages of a Page; url is the list's address, pageno is appended. -->
<#macro pager page url>
<#if page?? && (page.maxPage > 1)>
<div>${page.currentPage} / ${page.maxPage} (${page.count})
<#if (page.currentPage > 1)><a href="${url}<#if url?contains("?")>&<#else>?</#if>pageno=${page.prePage}">&lt;</a></#if>
<#if (page.currentPage < page.maxPage)><a href="${url}<#if url?contains("?")>&<#else>?</#if>pageno=${page.nextPage}">&gt;</a></#if>
</div>
</#if>
</#macro>

<#-- A value as text: dates as yyyy-MM-dd, numbers plain, other objects empty. -->
<#function cell v="">
<#if v?is_date_like><#return v?datetime_if_unknown?string("yyyy-MM-dd")></#if>
<#if v?is_number || v?is_boolean><#return v?c></#if>
<#if v?is_string><#return v></#if>
<#return "">
</#function>

<#-- The rows as a table of the properties cols (an array row shows its values); links maps a label
     to a handler that is given the row's key (appended as is to a url that ends with "="). -->
<#macro grid rows cols links={} key="id">
<table><tr><#list cols as c><th>${c}</th></#list><#if links?has_content><th></th></#if></tr>
<#list rows![] as r><tr>
<#if r?is_sequence><#list r as v><td>${cell(v!)}</td></#list><#else><#list cols as c><td>${cell(r[c]!)}</td></#list></#if>
<#if links?has_content && r?is_hash><td><#list links as label, url><a href="${url}<#if url?ends_with("=")><#elseif url?contains("?")>&${key}=<#else>?${key}=</#if>${cell(r[key]!)}">${label}</a> </#list></td></#if>
</tr></#list></table>
</#macro>

<#-- The json form fields read as a list or a constant, which Jackson cannot read from "". -->
<#assign lists=["orderApplyItems","shoppeOrderItems","giftIntRebatemgList","rebateAreas","gifts","intRules","cxQyAllotRowList","allotRegionRowVos","details","region","position","partner","shop","personOrgs","auditState"]>
<#-- A form posting the fields of obj under their names; json=true posts them as a JSON body (a value
     that starts with [ or { is sent as JSON; an empty textarea or field of lists is left out), for the handlers that read @RequestBody. -->
<#macro form action fields obj={} json=false multipart=false submit="OK">
<form method="post" action="${action}"<#if multipart> enctype="multipart/form-data"</#if><#if json> onsubmit="return postJson(this)"</#if>>
<#list fields as f><p>${f} <input name="${f}"<#if json && lists?seq_contains(f)> data-json</#if> value="<#if json && (obj[f]!"")?is_date_like>${obj[f]?date_if_unknown?string("yyyy-MM-dd")}<#else>${cell(obj[f]!)?html}</#if>"></p></#list>
<#nested>
<p><input type="submit" value="${submit}"></p>
</form>
<#if json><pre id="answer"></pre>
<script>
function postJson(f){var o={};for(var i=0;i<f.elements.length;i++){var e=f.elements[i];if(!e.name||!e.value&&(e.type=='textarea'||e.hasAttribute('data-json')))continue;
var v=e.value.trim();o[e.name]=(v.charAt(0)=='['||v.charAt(0)=='{')?JSON.parse(v):v;}
var x=new XMLHttpRequest();x.open('POST',f.action);x.setRequestHeader('Content-Type','application/json');x.setRequestHeader('X-Requested-With','XMLHttpRequest');x.setRequestHeader('Accept','application/json');
x.onload=function(){document.getElementById('answer').textContent=x.responseText};x.send(JSON.stringify(o));return false;}
</script></#if>
</#macro>

<#-- A table of rows (beans or maps) with one column per name in cols; the nested content, given
     the row, fills a last column (links to the row's handlers). -->
<#macro table rows cols>
<table><tr><#list cols as c><th>${c}</th></#list><th></th></tr>
<#list rows! as r><tr><#list cols as c><#assign v=r><#list c?split(".") as k><#if v?is_hash><#assign v=v[k]!""><#else><#assign v=""></#if></#list><td><#if v?is_date>${v?string("yyyy-MM-dd")}<#elseif v?is_boolean>${v?c}<#else>${v}</#if></td></#list><td><#nested r></td></tr></#list>
</table>
</#macro>

<#-- A form whose fields are posted as one JSON object, for handlers that read a @RequestBody
     (a field marked data-json goes as the list or object typed in it; an empty textarea is left out); the answer replaces the page. -->
<#macro jsonform action>
<form action="${action}" method="post" onsubmit="var o={};[].forEach.call(this.elements,function(e){if(e.name&&(e.value||e.type!='textarea'))o[e.name]=e.hasAttribute('data-json')?JSON.parse(e.value):e.value});fetch(this.action,{method:'POST',headers:{'Content-Type':'application/json'},body:JSON.stringify(o)}).then(function(r){return r.text()}).then(function(t){document.body.innerText=t});return false">
<#nested>
<input type="submit" value="Save">
</form>
</#macro>

<#-- A tree given as a JSON array of nodes ({id, pId, name}): each node links to url with its id as
     param (its depth as level and its id as partnerId, where the node has those) in the frame target; "+" fetches the node's children from childUrl followed by the id. -->
<#macro tree json url param="orgId" childUrl="" target="_self">
<ul class="tree" data-url="${url}" data-param="${param}" data-child="${childUrl}" data-target="${target}"></ul>
<script>
function treeAdd(ul,nodes,depth){depth=depth||0;var d=document.querySelector('ul.tree').dataset;nodes.forEach(function(n){var li=document.createElement('li');
var a=document.createElement('a');a.textContent=n.name;a.target=d.target;a.href=d.url+(d.url.indexOf('?')<0?'?':'&')+d.param+'='+encodeURIComponent(n.id)+(n.level?'&level='+depth:'')+(n.partnerId?'&partnerId='+encodeURIComponent(n.id):'');li.appendChild(a);
if(d.child){var c=document.createElement('a');c.textContent=' +';c.href='#';c.onclick=function(){fetch(d.child+encodeURIComponent(n.id)).then(function(r){return r.json()})
.then(function(k){var u=document.createElement('ul');li.appendChild(u);treeAdd(u,k,depth+1)});c.onclick=null;return false};li.appendChild(c);}ul.appendChild(li);});}
treeAdd(document.querySelector('ul.tree'),${json?has_content?then(json,"[]")});
</script>
</#macro>

<#-- Rows kept through JSON handlers: loads the Page that url answers (GET, pageno appended), shows
     each row's fields as inputs, adds and removes rows, and posts {id, params, delIds} to save; with
     parentKey, each row also carries id under that name. -->
<#macro rowEditor url save id fields parentKey="">
<table id="rows"><tr><#list fields as f><th>${f}</th></#list><th></th></tr></table>
<p><button onclick="addRow({})">Add</button> <button onclick="saveRows()">Save</button></p><pre id="answer"></pre>
<script>
var fields=[<#list fields as f>'${f}'<#sep>,</#list>],delIds=[];
function addRow(r){var tr=document.getElementById('rows').insertRow(-1);tr.dataset.id=r.id||'';fields.forEach(function(f){var i=document.createElement('input');
i.name=f;i.value=r[f]==null?'':r[f];tr.insertCell(-1).appendChild(i)});var b=document.createElement('button');b.textContent='Remove';
b.onclick=function(){if(tr.dataset.id)delIds.push(tr.dataset.id);tr.remove()};tr.insertCell(-1).appendChild(b);}
function saveRows(){var rows=[];document.querySelectorAll('#rows tr').forEach(function(tr,n){if(!n)return;var o={};if(tr.dataset.id)o.id=tr.dataset.id;
tr.querySelectorAll('input').forEach(function(i){o[i.name]=i.value});<#if parentKey?has_content>o['${parentKey}']='${id}';</#if>rows.push(o)});
var x=new XMLHttpRequest();x.open('POST','${save}');x.setRequestHeader('Content-Type','application/json');x.setRequestHeader('X-Requested-With','XMLHttpRequest');
x.onload=function(){document.getElementById('answer').textContent=x.responseText};x.send(JSON.stringify({id:'${id}',params:rows,delIds:delIds.join(',')}));}
fetch('${url}'+('${url}'.indexOf('?')<0?'?':'&')+'pageno=1&rowsize=1000',{headers:{Accept:'application/json'}}).then(function(r){return r.json()}).then(function(p){(p.list||[]).forEach(addRow)});
</script>
</#macro>

<#-- A search form over a JSON handler: the fields go to url as query parameters and the list it
     answers is shown with one column per name in cols. -->
<#macro jsonTable url fields cols>
<form onsubmit="var q=new URLSearchParams(new FormData(this)).toString();fetch('${url}${url?contains("?")?then("&","?")}'+q,{headers:{Accept:'application/json'}}).then(function(r){return r.json()}).then(function(l){var t=document.getElementById('found');
while(t.rows.length>1)t.deleteRow(1);(l.list||l).forEach(function(r){var tr=t.insertRow(-1);[<#list cols as c>'${c}'<#sep>,</#list>].forEach(function(c){tr.insertCell(-1).textContent=r[c]==null?'':r[c]})})});return false">
<#list fields as f>${f} <input name="${f}"> </#list><input type="submit" value="Search"></form>
<table id="found"><tr><#list cols as c><th>${c}</th></#list></tr></table>
</#macro>

<#-- A list of choices for the inputs whose list attribute is id, filled from the JSON list that url
     answers: each row's key property is the value and its label property the text. -->
<#macro choices id url key label>
<datalist id="${id}"></datalist>
<script>fetch('${url}',{headers:{Accept:'application/json'}}).then(function(r){return r.json()}).then(function(l){var d=document.getElementById('${id}');
(l.list||l).forEach(function(r){var o=document.createElement('option');o.value=r['${key}'];o.textContent=r['${label}'];d.appendChild(o)})});</script>
</#macro>
