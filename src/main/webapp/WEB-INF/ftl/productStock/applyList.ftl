<@m.page title="orders to check">
<@m.table rows=page.list cols=["no","dt","quantity","shippingAddress","contacts","phone","orderContacts","id"]; r><a href="backCheck.do?id=${r.id}">backCheck</a></@m.table>
<@m.pager page=page url="JOBhandle.do"/>
</@m.page>
