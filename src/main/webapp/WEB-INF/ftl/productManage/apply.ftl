<@m.page title="product">
<@m.form action="apply.do" fields=["id","brand","name","no","easNo","barCode","type","subType","price","unitCode","minUnit","spec","highlightFlag","useType","valuationFlag","status","extCode"] obj=product json=true/>
<p><a href="list.do">list</a></p>
</@m.page>
