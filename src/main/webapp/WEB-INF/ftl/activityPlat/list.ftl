<@m.page title="activityPlat">
<form action="list.do" method="post">actCode <input name="actCode" value="${con.actCode!}"> actTheme <input name="actTheme" value="${con.actTheme!}"> status <input name="status" value="${con.status!}"> startDate <input name="startDate"> sDate <input name="sDate"> endDate <input name="endDate"> eDate <input name="eDate"> <input type="submit" value="Query"></form>
<p><a href="addAct.do">addAct</a> <a href="partnerTree.do">partnerTree</a> <a href="addRule.do">addRule</a></p>
<@m.table rows=page.list cols=["code","type","status","endDate","partner"]; r><a href="view.do?code=${r.code!}">view</a> <a href="editAct.do?code=${r.code!}">edit</a> <a href="editPartner.do?code=${r.code!}">partners</a> <a href="delete.do?code=${r.code!}">delete</a>
<form action="manageAct.do" method="post"><input type="hidden" name="code" value="${r.code!}"><input type="hidden" name="status" value="${r.status!}"><input type="submit" value="publish/close"></form></@m.table>
<@m.pager page=page url="list.do"/>
<form action="excelRtn.do" method="post">rtns <input name="rtns"> type <input name="type" value="order"> <input type="submit" value="Excel"></form>
</@m.page>
