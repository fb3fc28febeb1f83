<@m.page title="People">
<div style="display:flex"><div style="width:260px"><@m.tree json=tree url="list.do" childUrl="ajaxGetChildNode.do?id=" target="list"/></div>
<iframe name="list" src="list.do?orgId=${orgId!}&partnerId=${orgId!}" style="flex:1;height:90vh;border:0"></iframe></div>
</@m.page>
