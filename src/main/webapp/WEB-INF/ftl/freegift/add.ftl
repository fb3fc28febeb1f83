<@m.page title="Add rebate area">
<@m.form action="addRebatearea.do" fields=["bigareaId","areaId","yearmonth","amount","startDt","endDt","remark"] json=true/>
<p><a href="rebateareaList.do">Rebate areas</a></p>
</@m.page>
