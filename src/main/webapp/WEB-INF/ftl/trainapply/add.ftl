<@m.page title="trainapply">
<p>${applyer} ${date?date}</p>
<@m.form action="add.do" fields=["title","trainType","trainNo","trainCount","city","address","contact","phone","tel","agent","agentChannel","chainName","channelBrand","productId","isMain","isSite","hasBox","hasLookCd","hasProjector","content","remark"] obj=trainApply multipart=true submit="提交"><input type="hidden" name="applyerId" value="${applyerId}"><input type="hidden" name="state" value="1"><input type="hidden" name="applyDt" value="${date?string("yyyy-MM-dd")}"><p>file <input type="file" name="file"></p></@m.form>
<a href="list.do">&lt;</a>
</@m.page>
