<@m.page title="Rebate areas">
<@m.grid rows=page.list cols=["areaId","bigareaId","yearmonth","amount","allotAmount","startDt","endDt","source","remark"] links={"Allot":"allotRebatearea.do"}/>
<@m.pager page=page url="rebateareaList2.do"/>
</@m.page>
