<@m.page title="shop applys">
<form action="myapplys.do">shopNumber <input name="shopNumber" value="${condition.shopNumber!}"> name <input name="name" value="${condition.name!}"> <input type="submit" value="Search"></form>
<p><a href="apply.do">apply</a> <a href="shopExcel.do">import</a></p>
<@m.grid rows=shopApplys.list cols=["shopNumber","shopName","shopType","outerClientNo","applyType","approveState","createDt"] links={"view":"view.do","edit":"apply.do","records":"findRecords.do","del":"del.do"}/>
<@m.pager page=shopApplys url="myapplys.do"/>
</@m.page>
