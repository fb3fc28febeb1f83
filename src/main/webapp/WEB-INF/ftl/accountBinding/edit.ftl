<@m.page title="account binding">
<@m.form action="edit.do" json=true obj={"relevanceCode":relevanceCode!} fields=["relevanceCode"]>
<p>accountBindings (personId, relevanceAccount, partnerId, relevanceName, password, sysUrl) <textarea name="accountBindings" rows="6" cols="80">${rowGridData!"[]"}</textarea></p>
</@m.form>
</@m.page>
