<@m.page title="public pool">
<@m.form action="update.do" json=true obj=publicPool fields=["rowId","code","name","ratio"]>
<p>partnerJson (allotId, allotName, allotType) <input name="partnerJson" value="${(partnerList!"[]")?html}"></p>
</@m.form>
</@m.page>
