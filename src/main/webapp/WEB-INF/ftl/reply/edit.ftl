<@m.page title="reply">
<@m.grid rows=[reply] cols=["title","applyerId","supplierId","flag"]/>
<@m.grid rows=rds![] cols=["content","creatorId","createDt"] links={"删除":"deleteDetails.do?replyId=${reply.id}&id="}/>
<form method="post" action="edit.do"><input type="hidden" name="id" value="${reply.id}"><input type="hidden" name="name" value="${name}">
<p>content <textarea name="content" rows="4" cols="60"></textarea></p><input type="submit" value="回复"></form>
<a href="list.do">&lt;</a>
</@m.page>
