<@m.page title="partners">
<@m.tree json=tree url="viewPartner.do" param="id" childUrl="ajaxGetChild.do?id="/>
</@m.page>
