<@m.page title="Open an account">
<h3>${(c.fullname)!}</h3>
<@m.form action="saveAccount.do" fields=["account","password"] json=true><input type="hidden" name="contactId" value="${id}"><input type="hidden" name="orgId" value="${orgId!}"></@m.form>
<p><a href="list.do?orgId=${orgId!}&partnerId=${partnerId!}">People</a></p>
</@m.page>
