<@m.page title="shop records">
<@m.grid rows=shops.list cols=["shopNumber","shopName","applyType","approveState","approveRemark","createDt"] links={"view":"view.do"}/>
<@m.pager page=shops url="findRecords.do"/>
</@m.page>
