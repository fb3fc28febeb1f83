<@m.page title="Partners">
<@m.jsonTable url="selectPartner.do?rowsize=50&partnerId=${partnerId!}&userId=${userId!}" fields=["name"] cols=["applyerId","applyerCode","applyerName"]/>
</@m.page>
