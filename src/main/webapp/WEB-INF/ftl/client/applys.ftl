<@m.page title="clients">
<form action="applys.do">name <input name="name" value="${condition.name!}"> applyerCode <input name="applyerCode" value="${condition.applyerCode!}"> <input type="submit" value="Search"></form>
<p><a href="apply.do">apply</a></p>
<@m.grid rows=customerList.list cols=["applyerCode","applyerName","supplierName","bigAreaCode","areaCode","createDt"] links={"view":"view.do","edit":"editPartner.do"}/>
<@m.pager page=customerList url="applys.do"/>
</@m.page>
