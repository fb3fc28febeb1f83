<@m.page title="trainapply">
<@m.form action="update.do" fields=["id","applyerId","state","applyDt","title","trainType","trainNo","trainCount","city","address","contact","phone","tel","agent","agentChannel","chainName","channelBrand","productId","isMain","isSite","hasBox","hasLookCd","hasProjector","content","remark"] obj=trainApply multipart=true submit="保存"><p>fileId <input name="fileId" value=""> file <input type="file" name="file"></p></@m.form>
<@m.grid rows=shoppeApplyFile![] cols=["id","fileName","suffix","path"]/>
<a href="list.do">&lt;</a>
</@m.page>
