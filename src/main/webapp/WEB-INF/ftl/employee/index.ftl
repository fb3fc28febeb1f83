<@m.page title="Employees">
<p><a href="create.do">New</a> <a href="updatePwd.do">Change my password</a> <a href="list.do">People</a></p>
</@m.page>
