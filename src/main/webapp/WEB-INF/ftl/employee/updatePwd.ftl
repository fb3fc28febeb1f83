<@m.page title="Change my password">
<form method="post" action="updatePwdAjax.do"><p>oldPwd <input type="password" name="oldPwd"></p><p>newPwd <input type="password" name="newPwd"></p><input type="submit" value="OK"></form>
</@m.page>
