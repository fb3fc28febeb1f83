<@m.page title="Add position">
<@m.form action="add.do" fields=["postName","roletype","startDate","endDate"] obj={"startDate":date} json=true><input type="hidden" name="treeId" value="${orgId!}"></@m.form>
<p><a href="list.do?orgId=${orgId!}">Positions</a></p>
</@m.page>
