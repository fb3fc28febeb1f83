<@m.page title="Functions">
<p><a href="add.do">Add</a></p>
<#macro fun f depth>
<div style="margin-left:${depth * 20}px">${f.functionName!} (${f.functionCode!}) <a href="edit.do?id=${f.id}">Edit</a> <a href="addChild.do?id=${f.id}">Add child</a>
<a href="delete.do?id=${f.id}">Delete</a> <a href="deleteFunctions.do?id=${f.id}">Delete with children</a></div>
<#list f.childList as c><@fun c depth + 1/></#list>
</#macro>
<#list function as f><@fun f 0/></#list>
</@m.page>
