<@m.page title="partner audit">
<@m.grid rows=[partner] cols=["no","name","clientAppNo","parentPartnerId","partnerLevelCode","applyType","applyState"]/>
<p>addresses ${addresses!}</p><p>contacts ${contacts!}</p>
<@m.form action="audit.do" json=true obj={"id":partner.id!} fields=["id"]>
<p>applyState <select name="applyState"><option value="2">pass</option><option value="3">not pass</option></select></p>
<p>opinion <input name="opinion"></p>
</@m.form>
</@m.page>
