<@m.page title="top">
<b>${currentEmployee.name}</b> ${currentEmployee.currentPartner.name}
<#if (currentEmployee.partners?size > 1)>
<#list currentEmployee.partners as p> <a href="changePartner.do?id=${p.id}" target="_top">${p.name}</a></#list>
</#if>
<#if accountRelevances??><#list accountRelevances as r> <a href="#" onclick="relevance('${r.personId}');return false">${r.relevanceName}</a></#list></#if>
<a href="work.do" target="main">首页</a>
<a href="logout.do" target="_top">退出</a>
<script>
function relevance(personId){
	var x=new XMLHttpRequest();x.open('POST','loginAccountBinding.do');
	x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');
	x.onload=function(){top.location='index.do'};x.send('personId='+encodeURIComponent(personId));
}
</script>
</@m.page>
