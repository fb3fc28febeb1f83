<@m.page title="partner audits">
<form action="audits.do"><select name="auditType"><option>dealing</option><option>dealed</option></select>
no <input name="no" value="${condition.no!}"> name <input name="name" value="${condition.name!}"> <input type="submit" value="Search"></form>
<@m.grid rows=audits.list cols=["no","name","clientAppNo","applyType","applyState","createDt"] links={"audit":"audit.do","view":"view.do"}/>
<@m.pager page=audits url="audits.do?auditType=${condition.auditType!}"/>
</@m.page>
