<@m.page title="Rebate areas">
<@m.jsonTable url="../gift/editRebateArea.do?pageno=1" fields=[] cols=["id","areaId","bigareaId","yearmonth","amount","allotAmount","startDt","endDt","remark"]/>
<p>rebateAreas: a JSON list, e.g. [{"areaId":"...","yearmonth":"201901","amount":100}]; delIds: ids to delete, comma separated</p>
<@m.form action="../gift/editRebateArea.do" fields=["rebateAreas","delIds"] json=true/>
</@m.page>
