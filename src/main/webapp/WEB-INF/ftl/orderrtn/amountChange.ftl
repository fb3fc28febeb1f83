<@m.page title="amountChange">
<form action="amountChange.do">name <input name="no" value="${condition.no!}"> type <input name="productNo" value="${condition.productNo!}"> <input type="submit" value="查询"></form>
<p><a href="addAmountChange.do">新增</a></p>
<@m.grid rows=orderApplys.list cols=["no","name","type","val","created"] links={"look":"lookAmountChange.do","delete":"deleteAmountChange.do"}/>
<@m.pager orderApplys "amountChange.do"/>
</@m.page>
