<@m.page title="partners">
<@m.tree json=tree url="list.do" param="partnerId" childUrl="ajaxGetChildNode.do?parentId="/>
</@m.page>
