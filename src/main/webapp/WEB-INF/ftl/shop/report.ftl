<@m.page title="shop report">
<form action="findShopReport.do">shopNo <input name="shopNo" value="${condition.shopNo!}"> shopName <input name="shopName" value="${condition.shopName!}"> <input type="submit" value="Search"></form>
<@m.grid rows=shopViews.list cols=["bigAreaName","areaName","shopNo","shopName","dealerName","personName","mobile","integral","customerMun","customerMunNew"]/>
<@m.pager page=shopViews url="findShopReport.do"/>
</@m.page>
