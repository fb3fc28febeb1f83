<@m.page title="Edit role">
<@m.form action="update.do" fields=["id","roleName","roleDes","roleType","showId","organizationId"] obj=cxAwkRoleUse json=true/>
<p><a href="list.do">Roles</a></p>
</@m.page>
