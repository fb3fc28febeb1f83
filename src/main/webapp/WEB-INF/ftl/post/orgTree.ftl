<@m.page title="Posts">
<div style="display:flex"><div style="width:260px"><@m.tree json=tree url="list.do" param="parentId" childUrl="ajaxGetChildNode.do?parentId=" target="list"/></div>
<iframe name="list" src="list.do" style="flex:1;height:90vh;border:0"></iframe></div>
</@m.page>
