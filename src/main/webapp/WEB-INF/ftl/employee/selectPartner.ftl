<@m.page title="Partners">
<@m.jsonTable url="selectPartner.do" fields=["name"] cols=["applyerId","applyerCode","applyerName"]/>
</@m.page>
