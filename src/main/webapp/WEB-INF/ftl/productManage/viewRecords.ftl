<@m.page title="product records">
<@m.table rows=updateRecords cols=["operationType","operationDate","handlers"]; r><a href="lookUpdateRecord.do?id=${r.id}">look</a></@m.table>
<p><a href="list.do">list</a></p>
</@m.page>
