<@m.page title="Desktop">
<p><b>${currentEmployee.name}</b> ${currentEmployee.currentPartner.name}
<#list currentEmployee.partners as p> <a href="changePartner.do?id=${p.id}">${p.name}</a></#list> <a href="../index.do" target="_top">Menu</a></p>
<iframe src="work.do" style="border:0;width:100%;height:85vh"></iframe>
</@m.page>
