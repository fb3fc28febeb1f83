<@m.page title="Add post">
<@m.form action="add.do" fields=["postName","roletype","startDate","endDate"] obj={"startDate":date} json=true>
<input type="hidden" name="parentId" value="${parentId!'0'}"><input type="hidden" name="shop" value="[]"><input type="hidden" name="partner" value="[]"></@m.form>
<p><a href="list.do?parentId=${parentId!}">Posts</a></p>
</@m.page>
