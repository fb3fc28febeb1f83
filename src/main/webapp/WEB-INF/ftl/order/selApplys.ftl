<@m.page title="selApplys">
<@m.jsonTable url="selApplysData.do" fields=["no","applyerName"] cols=["no","applyerName","dt","totalMoney","state"]/>
</@m.page>
