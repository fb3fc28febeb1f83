<@m.page title="Edit post">
<@m.form action="edit.do" fields=["id","postName","no","roletype","parentId","channelId","treeId","orgId","startDate","endDate"] obj=master json=true>
<p>shop to add (shopId, startDate, endDate) <textarea name="shop">[]</textarea></p><p>partner to add (applyerId, startdate, enddate) <textarea name="partner">[]</textarea></p></@m.form>
<p><a href="list.do?parentId=${master.parentId!}">Posts</a></p>
</@m.page>
