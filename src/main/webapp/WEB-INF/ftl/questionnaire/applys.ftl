<@m.page title="questionnaire">
<form action="applys.do">psqName <input name="psqName" value="${condition.psqName!}"> psqType <select name="psqType"><option></option><#list psqTypeList![] as t><option value="${t.name!}">${t.val!}</option></#list></select> status <input name="status" value="${condition.status!}"> <input type="submit" value="查询"></form>
<p><a href="apply.do">新增</a> <a href="myPsqs.do">我的问卷</a> <a href="count.do">统计</a></p>
<@m.grid rows=page.list cols=["psqName","psqTypeCode","startDate","endDate","state","isOpen","belongsOrgId"] links={"编辑":"apply.do","查看":"view.do","审批":"approve.do?psqId=","发布":"publishSys.do?psqId=","选人":"selectUser.do?psqId=","已选":"selectedUser.do?psqId=","删除":"del.do?status=9&id="}/>
<@m.pager page "applys.do"/>
</@m.page>
