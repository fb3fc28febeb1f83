<@m.page title="records">
<@m.grid rows=updateRecords![] cols=["operationType","operationDate","handlers","remark"] links={"查看":"lookUpdateRecord.do"}/>
<a href="list.do">&lt;</a>
</@m.page>
