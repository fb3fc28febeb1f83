<@m.page title="shops">
<form action="findShopViews.do">shopNumber <input name="shopNumber" value="${condition.shopNumber!}"> name <input name="name" value="${condition.name!}"> <input type="submit" value="Search"></form>
<@m.grid rows=shopViews.list cols=["shopNumber","shopName","shopType","outerClientNo","parPartnerName","parStrAssign","addressDetails"] links={"view":"viewShopView.do","edit":"editShopView.do","records":"findRecords.do"}/>
<@m.pager page=shopViews url="findShopViews.do"/>
</@m.page>
