<@m.page title="questionnaire">
<form action="applys.do">psqName <input name="psqName" value="${condition.psqName!}"> psqType <select name="psqType"><option></option><#list psqTypeList![] as t><option value="${t.name!}">${t.val!}</option></#list></select> status <input name="status" value="${condition.status!}"> <input type="submit" value="查询"></form>
<p><a href="apply.do">新增</a> <a href="myPsqs.do">我的问卷</a> <a href="count.do">统计</a></p>
<@m.table rows=page.list cols=["psqName","psqTypeCode","startDate","endDate","state","isOpen","belongsOrgId"]; r><a href="apply.do?id=${r.id}">编辑</a> <a href="view.do?id=${r.id}">查看</a> <a href="approve.do?psqId=${r.id}">审批</a> <a href="publishSys.do?psqId=${r.id}">发布</a> <a href="selectUser.do?psqId=${r.id}">选人</a> <a href="selectedUser.do?psqId=${r.id}">已选</a> <a href="del.do?status=${r.state!}&id=${r.id}">删除</a></@m.table>
<@m.pager page "applys.do"/>
</@m.page>
