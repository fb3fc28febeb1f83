<@m.page title="partnerActivity">
<form action="list.do" method="post">applyerName <input name="applyerName" value="${condition.applyerName!}"> applyerId <input name="applyerId" value="${condition.applyerId!}"> <input type="submit" value="Query"></form>
<p><a href="toUpload.do">upload</a></p>
<@m.table rows=partnerActivitys.list cols=["activityId","partnerId","partnerName","initValue","createDate"]; r><a href="updateInitValue.do?id=${r.id}">initValue</a></@m.table>
<@m.pager page=partnerActivitys url="list.do"/>
</@m.page>
