<@m.page title="Partners">
<@m.jsonTable url="selectPartner.do?rowsize=50" fields=["name"] cols=["applyerId","applyerCode","applyerName"]/>
</@m.page>
