<@m.page title="Exchange history">
<form method="post" action="detailed.do">no <input name="no" value="${condition.no!}"> productNo <input name="productNo" value="${condition.productNo!}"> from <input name="createDtS" value="${m.cell(condition.createDtS!)}"> to <input name="createDtE" value="${m.cell(condition.createDtE!)}"> <input type="submit" value="Search"></form>
<p><a href="detailedExcel.do?no=${condition.no!}&productNo=${condition.productNo!}">Excel</a></p>
<table><tr><th>no</th><th>shopName</th><th>state</th><th>productNo</th><th>productName</th><th>quantity</th><th>points</th><th>createDt</th></tr>
<#list page.list as r><#assign o=r[0] d=r[1]><tr><td>${o.no!}</td><td>${o.shopName!}</td><td>${o.state!}</td><td>${d.productNo!}</td><td>${d.productName!}</td><td>${m.cell(d.quantity!)}</td><td>${m.cell(d.points!)}</td><td>${m.cell(o.createDt!)}</td></tr></#list></table>
<@m.pager page=page url="detailed.do?no=${condition.no!}"/>
</@m.page>
