<@m.page title="viewEmclist">
<form action="viewEmclist.do" method="post">customerId <input name="customerId" value="${(condition.customerId)!}"> <input type="submit" value="Query"></form>
<p><a href="editEmployeeMatchCustomer.do">editEmployeeMatchCustomer</a> <a href="/targetx/uploadEmployeeMatchCustomer.do">uploadEmployeeMatchCustomer</a></p>
<@m.table rows=page.list cols=["customerNo","customerName","salemanNo","salemanName","cityManagerNo","cityManagerName","areaManagerNo","areaManagerName","bigAreaManagerNo","bigAreaManagerName"]/>
<@m.pager page=page url="viewEmclist.do?customerId=${(condition.customerId)!}"/>
</@m.page>
