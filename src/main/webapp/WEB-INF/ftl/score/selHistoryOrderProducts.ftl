<@m.page title="Exchanged products">
<@m.jsonTable url="selHistoryOrderProductDatas.do" fields=["startDt","endDt"] cols=["no","productNo","productName","quantity","points","createDt","state"]/>
<p>${m.cell(startDt!)} - ${m.cell(endDt!)}</p>
</@m.page>
