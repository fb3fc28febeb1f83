<@m.page title="product">
<@m.table rows=[product] cols=["brandName","name","no","easNo","barCode","typeName","subTypeName","price","unitName","minUnit","spec","highlightFlag","useTypeName","valuationFlag","statusName","extCode"]/>
<p><a href="list.do">list</a></p>
</@m.page>
