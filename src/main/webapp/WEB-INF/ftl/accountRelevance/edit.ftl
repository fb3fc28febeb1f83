<@m.page title="account relevance">
<@m.form action="edit.do" json=true obj={"relevanceCode":relevanceCode!} fields=["relevanceCode"]>
<p>accountRelevances (personId, relevanceAccount, partnerId, relevanceName) <textarea name="accountRelevances" rows="6" cols="80">${rowGridData!"[]"}</textarea></p>
</@m.form>
</@m.page>
