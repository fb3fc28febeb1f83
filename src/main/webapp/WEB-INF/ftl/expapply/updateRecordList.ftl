<@m.page title="records">
<@m.grid rows=updateRecords![] cols=["operationCode","operationType","operationDate","handlers","remark"] links={"查看":(type! == "expBalance")?then("viewBalanceUpdRecord.do","viewApplyUpdRecord.do")}/>
</@m.page>
