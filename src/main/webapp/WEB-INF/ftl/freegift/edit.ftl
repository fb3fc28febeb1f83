<@m.page title="Edit rebate area">
<@m.form action="editRebatearea.do" fields=["id","bigareaId","areaId","yearmonth","amount","startDt","endDt","remark"] obj=rebatearea json=true/>
<p><a href="rebateareaList.do">Rebate areas</a></p>
</@m.page>
