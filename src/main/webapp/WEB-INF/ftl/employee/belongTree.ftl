<@m.page title="Choose">
<@m.tree json=tree url="list.do" childUrl="ajaxGetBelongChildNode.do?id="/>
</@m.page>
