<@m.page title=title>
<div style="<#if backParam.color?has_content>background:${backParam.color};</#if>">
<#if backParam.newCode?has_content><img src="${backParam.newCode}" alt="" style="max-width:100%"></#if>
<h2>${title}</h2>
<form method="post" action="login.do">
	<input type="hidden" name="userType" value="${auto_orgId}">
	<p>账号 <input type="text" name="account" value="${user.account}"></p>
	<p>密码 <input type="password" name="password"></p>
	<@m.errors "user.account"/>
	<p><input type="submit" value="登录"></p>
</form>
<#if other_url?has_content><p><a href="${other_url}">${other_system}</a></p></#if>
<p>${bottom} ${phone}</p>
</div>
</@m.page>
