<@m.page title="customerList">
<form action="customerList.do" method="post">year <input name="year" value="${(condition.year)!}"> targetType <input name="targetType" list="targetTypes" value="${(condition.targetType)!}"> customerName <input name="customerName" value="${(condition.customerName)!}"> <input type="submit" value="Query"></form>
<p><a href="customerListExcel.do?year=${(condition.year)!}&targetType=${(condition.targetType)!}">Excel</a> <a href="batchEditCustomerTarget.do">batchEditCustomerTarget</a> <a href="/targetx/uploadTarget.do">uploadTarget</a></p>
<@m.table rows=page.list cols=["objectName","type","year","unit","m1","m2","m3","m4","m5","m6","m7","m8","m9","m10","m11","m12"]/>
<@m.pager page=page url="customerList.do?year=${(condition.year)!}&targetType=${(condition.targetType)!}"/>
<@m.choices id="targetTypes" url="../enum/find.do?typecode=TCBJ_PACT_TARGET_TYPE" key="name" label="val"/>
</@m.page>
