<@m.page title="shop report">
<form action="findShopReport.do">cDate (yyyyMMdd) <input name="cDate" value="${condition.cDate!}"> eDate <input name="eDate" value="${condition.eDate!}"> shopNo <input name="shopNo" value="${condition.shopNo!}"> shopName <input name="shopName" value="${condition.shopName!}"> <input type="submit" value="Search"></form>
<@m.grid rows=shopViews.list cols=["bigAreaName","areaName","shopNo","shopName","dealerName","personName","mobile","integral","customerMun","customerMunNew"]/>
<@m.pager page=shopViews url="findShopReport.do?cDate=${condition.cDate!}&eDate=${condition.eDate!}"/>
</@m.page>
