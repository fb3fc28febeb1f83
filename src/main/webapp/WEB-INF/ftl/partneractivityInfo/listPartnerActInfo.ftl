<@m.page title="partnerActInfo">
<#include "/partneractivityInfo/actInfoForm.ftl">
<p><a href="listExcel.do">Excel</a> <a href="listManualAdd.do">manual</a> <a href="manualAddExcel.do">import</a></p>
<@m.table rows=partneractInfos.list cols=["activityId","partnerId","partnerName","initValue","totalGain","totalUse","prePayDel","prePayLeft","hold","totalCount","returnFlag","accumulativeFlag"]; r><a href="view.do?id=${r.activityId}&actid=${r.partnerId}">view</a> <a href="manualAddHistory.do?activityId=${r.activityId}&partnerId=${r.partnerId}">add</a></@m.table>
<@m.pager page=partneractInfos url="list.do"/>
</@m.page>
