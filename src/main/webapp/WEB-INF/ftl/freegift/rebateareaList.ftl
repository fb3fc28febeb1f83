<@m.page title="Rebate areas">
<p><a href="addRebatearea.do">Add</a> <a href="giftInterbatemgList.do">Customer rebates</a></p>
<@m.grid rows=page.list cols=["areaId","bigareaId","yearmonth","amount","allotAmount","startDt","endDt","source","remark"] links={"Edit":"editRebatearea.do","Allot":"allotRebatearea.do"}/>
<@m.pager page=page url="rebateareaList.do"/>
</@m.page>
