<@m.page title="partners">
<@m.tree json=tree url="queryStorage.do" param="partnerId"/>
</@m.page>
