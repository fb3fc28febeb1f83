<@m.page title="Uses of the rebate">
<@m.grid rows=list cols=["orderNo","indentApplyId","withheldMoney","state"]/>
<p><a href="giftInterbatemgList.do">Customer rebates</a></p>
</@m.page>
