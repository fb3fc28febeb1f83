<@m.page title="trainapply">
<@m.grid rows=[trainApply] cols=["applyDt","state","title","trainType","trainNo","trainCount","city","address","contact","phone","tel","agent","agentChannel","chainName","channelBrand","productId","isMain","isSite","hasBox","hasLookCd","hasProjector","content","remark"]/>
<@m.grid rows=shoppeApplyFile![] cols=["fileName","suffix","path"]/>
<a href="list.do">&lt;</a>
</@m.page>
