<@m.page title="Exchange history">
<form method="post" action="detailed.do">no <input name="no" value="${condition.no!}"> productNo <input name="productNo" value="${condition.productNo!}"> from <input name="createDtS" value="${m.cell(condition.createDtS!)}"> to <input name="createDtE" value="${m.cell(condition.createDtE!)}"> <input type="submit" value="Search"></form>
<p><a href="detailedExcel.do?no=${condition.no!}&productNo=${condition.productNo!}">Excel</a></p>
<@m.grid rows=page.list cols=["no","shopName","state","productNo","productName","quantity","points","createDt"]/>
<@m.pager page=page url="detailed.do?no=${condition.no!}"/>
</@m.page>
