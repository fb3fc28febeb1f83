<@m.page title="${(cxAwkOrderView.order_no)!}">
<#assign o=cxAwkOrderView>
<p>order_no ${o.order_no!} · ${o.name!} · ${o.store_name!} · receiver ${o.receiver_name!} ${o.receiver_phone!} ${o.receiver_address!} · status ${o.delivery_status!}</p>
<@m.grid rows=page.list cols=["name","type","product_code","product_quantity","points"]/>
<@m.form action="edit.do" fields=["row_id","order_no","delivery_status","delivery_company","delivery_order_no","delivery_comments"] obj=o json=true/>
</@m.page>
