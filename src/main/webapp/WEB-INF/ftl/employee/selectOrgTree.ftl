<@m.page title="Choose">
<@m.tree json=tree url="list.do" childUrl="ajaxGetChild.do?orgId=${orgId!}&id="/>
</@m.page>
