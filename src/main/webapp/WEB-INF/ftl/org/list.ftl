<@m.page title="Customers and shops">
<form method="get" action="list.do"><input type="hidden" name="orgId" value="${RequestParameters.orgId!}"><#if RequestParameters.level??><input type="hidden" name="level" value="${RequestParameters.level}"></#if>
code <input name="code" value="${code!}"> name <input name="name" value="${name!}"> <input type="submit" value="Search"></form>
<#if page??>
<@m.grid rows=page.list cols=["applyerCode","applyerName","supplierName","bigAreaCode","areaCode","startdate"] links={"View":"view.do"}/>
<@m.pager page=page url="list.do?orgId=${RequestParameters.orgId!}&level=${RequestParameters.level!}&code=${code!}&name=${name!}"/>
</#if>
<#if shpPage??>
<@m.grid rows=shpPage.list cols=["shopNumber","shopName","shopType","parPartnerName","startDate"]/>
<@m.pager page=shpPage url="list.do?orgId=${RequestParameters.orgId!}&code=${code!}&name=${name!}"/>
</#if>
</@m.page>
