<@m.page title="Changes of the discount">
<@m.grid rows=updateRecords cols=["operationType","remark","createDt"] links={"Look":"lookRecord.do"}/>
<p><a href="list.do">Discounts</a></p>
</@m.page>
