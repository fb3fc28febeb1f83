<@m.page title="Add role">
<@m.form action="add.do" fields=["roleName","roleDes","roleType","showId"] json=true/>
<p><a href="list.do">Roles</a></p>
</@m.page>
