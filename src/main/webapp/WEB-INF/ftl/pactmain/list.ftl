<@m.page title="pactMain">
<form action="list.do">pactNo <input name="pactNo" value="${condition.pactNo!}"> pactName <input name="pactName" value="${condition.pactName!}"> applyerId <input name="applyerId" value="${condition.applyerId!}"> pactState <input name="pactState" value="${condition.pactState!}"> <input type="submit" value="查询"></form>
<p><a href="add.do">新增</a> <a href="intoExcel.do">导入</a> <a href="contractListExcel.do?pactNo=${condition.pactNo!}">导出</a></p>
<@m.grid rows=page.list cols=["pactNo","pactName","applyerId","signDate","startDate","endDate","pactState","salesTarget","creditQuota"] links={"查看":"look.do","编辑":"edit.do","提交":"submit.do","作废":"del.do?status=9&id=","删除":"delete.do","记录":"updateRecordList.do"}/>
<@m.pager page "list.do"/>
</@m.page>
