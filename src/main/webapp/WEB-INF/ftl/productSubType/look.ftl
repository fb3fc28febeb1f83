<@m.page title="productSubType">
<@m.table rows=[productSubType] cols=["siebelId","name","discount","isShow"]/>
<p><a href="edit.do?id=${productSubType.siebelId}">edit</a> <a href="list.do">list</a></p>
</@m.page>
