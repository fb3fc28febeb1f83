<@m.page title="Edit post">
<@m.form action="edit.do" fields=["id","postName","no","roletype","parentId","channelId","treeId","orgId","startDate","endDate"] obj=master json=true>
<input type="hidden" name="shop" value="[]"><input type="hidden" name="partner" value="[]"></@m.form>
<p><a href="list.do?parentId=${master.parentId!}">Posts</a></p>
</@m.page>
