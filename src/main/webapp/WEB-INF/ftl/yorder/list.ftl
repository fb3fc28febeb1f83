<@m.page title="yorder">
<form action="list.do" method="post">order_no <input name="order_no" value="${condition.order_no!}"> delivery_status <input name="delivery_status" value="${status!}"> store_name <input name="store_name" value="${condition.store_name!}"> receiver_name <input name="receiver_name" value="${condition.receiver_name!}"> <input type="submit" value="查询"></form>
<p><a href="exportExcel.do?delivery_status=${status!}">Excel</a> <a href="importExcel.do">import</a> <a href="batch.do?type=Shipped&ids=">batch</a></p>
<@m.grid rows=page.list cols=["order_no","name","store_name","receiver_name","receiver_phone","receiver_address","delivery_status","delivery_company","delivery_order_no","created"] links={"detail":"detail.do?id="} key="row_id"/>
<@m.pager page "list.do?delivery_status=${status!}"/>
</@m.page>
