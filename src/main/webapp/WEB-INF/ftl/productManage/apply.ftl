<@m.page title="product">
<@m.form action="apply.do" fields=["id","brandName","name","no","easNo","barCode","typeName","subTypeName","price","unitName","minUnit","spec","highlightFlag","useTypeName","valuationFlag","statusName","extCode"] obj=product json=true/>
<p><a href="list.do">list</a></p>
</@m.page>
