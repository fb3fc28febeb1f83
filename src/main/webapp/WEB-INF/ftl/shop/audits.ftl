<@m.page title="shop audits">
<form action="audits.do"><select name="auditType"><option>dealing</option><option>dealed</option></select>
shopNumber <input name="shopNumber" value="${condition.shopNumber!}"> name <input name="name" value="${condition.name!}"> <input type="submit" value="Search"></form>
<@m.grid rows=audits.list cols=["shopNumber","shopName","outerClientNo","applyType","approveState","createDt"] links={"audit":"audit.do","view":"view.do"}/>
<@m.pager page=audits url="audits.do?auditType=${condition.auditType!}"/>
</@m.page>
