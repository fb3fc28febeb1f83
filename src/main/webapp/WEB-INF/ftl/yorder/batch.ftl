<@m.page title="batch">
<@m.form action="editBatch.do" fields=["row_id","delivery_status","delivery_company","delivery_order_no","delivery_comments"] obj={"row_id":ids!"","delivery_status":type!""} json=true/>
<p>row_id: the orders' numbers, comma separated</p>
</@m.page>
