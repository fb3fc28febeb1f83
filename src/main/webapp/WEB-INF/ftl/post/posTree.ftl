<@m.page title="Position tree">
<@m.tree json=tree url="list.do" param="parentId" childUrl="ajaxGetChild.do?orgId=${orgId!}&id="/>
</@m.page>
