<@m.page title="receives">
<form action="receives.do">no <input name="no" value="${condition.no!}"> receivePartnerName <input name="receivePartnerName" value="${condition.receivePartnerName!}"> batchNum <input name="batchNum" value="${condition.batchNum!}"> pNo <input name="pNo" value="${condition.pNo!}">
state <select name="state"><option value="sending">sending</option><option value="sended">sended</option><option value="all">all</option></select> <input type="submit" value="查询"></form>
<p><a href="exportSurveyReports.do">exportSurveyReports</a></p>
<@m.table rows=page.list cols=["no","nature","sendType","partnerName","dt","outDt","state"]; r><a href="view.do?id=${r.id!}">view</a> <a href="receive.do?no=${r.no!}&id=${r.id!}">receive</a> <a href="printNew.do?no=${r.no!}">print</a> <a href="exportExcelNew.do?no=${r.no!}">excel</a> <a href="exportSurveyReport.do?no=${r.no!}&id=${r.id!}">report</a></@m.table>
<@m.pager page "receives.do?state=${condition.state!}"/>
</@m.page>
