<@m.page title="Add region">
<@m.form action="add.do" fields=["regionName","regionCode","department","startDate","endDate"] obj={"startDate":date,"regionCode":prefix!} json=true><input type="hidden" name="treeId" value="${orgId!}"></@m.form>
<p><a href="list.do?orgId=${orgId!}">Regions</a></p>
</@m.page>
