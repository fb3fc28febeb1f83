<@m.page title="Regions">
<div style="display:flex"><div style="width:260px"><@m.tree json=tree url="list.do" childUrl="ajaxGetChildNode.do?id=" target="list"/></div>
<iframe name="list" src="welcome.do" style="flex:1;height:90vh;border:0"></iframe></div>
</@m.page>
