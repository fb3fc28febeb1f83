<@m.page title="partnerTree">
<pre>${tree!}</pre>
<form action="ajaxGetChildNode.do" method="get">parentId <input name="parentId"> level <input name="level"> check <input name="check"> <input type="submit" value="Children"></form>
</@m.page>
