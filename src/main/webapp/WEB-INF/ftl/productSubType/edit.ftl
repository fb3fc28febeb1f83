<@m.page title="productSubType edit">
<@m.form action="edit.do" fields=["id","siebelId","name","discount","isShow"] obj=productSubType json=true/>
<p><a href="list.do">list</a></p>
</@m.page>
