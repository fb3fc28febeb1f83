<@m.page title="partners">
<@m.tree json=tree url="#" param="id" childUrl="ajaxGetChildNode.do?parentId="/>
</@m.page>
