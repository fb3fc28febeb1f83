<@m.page title="allot save">
<p>allotMinUnit ${allotMinUnit!}</p>
<@m.form action="save.do" fields=["allotName","allotType","startDate","endDate","showQuantity","cxQyAllotRowList"] obj=master json=true/>
<p>allotType: applyer, area or bigArea; cxQyAllotRowList: [{"applyerId":"","productId":"","quotaNumber":10}]</p>
</@m.page>
