<@m.page title=title>
<h2>${title}</h2>
<form method="get" action="singleLogin.do">
	<input type="hidden" name="userType" value="${auto_orgId}">
	<p>账号 <input type="text" name="account"></p>
	<p>密码 <input type="password" name="password"></p>
	<p><input type="submit" value="登录"></p>
</form>
<p><a href="login.do">login.do</a></p>
</@m.page>
