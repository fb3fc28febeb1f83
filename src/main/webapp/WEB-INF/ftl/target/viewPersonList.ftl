<@m.page title="personList">
<form action="personList.do" method="post">year <input name="year" value="${(condition.year)!}"> targetType <input name="targetType" list="targetTypes" value="${(condition.targetType)!}"> <input type="submit" value="Query"></form>
<p><a href="personListExcel.do?year=${(condition.year)!}&targetType=${(condition.targetType)!}">Excel</a> <a href="batchEditPersonTarget.do">batchEditPersonTarget</a> <a href="/targetx/uploadPersonTarget.do">uploadPersonTarget</a></p>
<@m.table rows=page.list cols=["objectId","objectName","type","year","m1","m2","m3","m4","m5","m6","m7","m8","m9","m10","m11","m12"]/>
<@m.pager page=page url="personList.do?year=${(condition.year)!}&targetType=${(condition.targetType)!}"/>
<@m.choices id="targetTypes" url="../enum/find.do?typecode=TCBJ_PACT_TARGET_TYPE" key="name" label="val"/>
</@m.page>
