<@m.page title="partnerActInfo apply">
<#include "/partneractivityInfo/actInfoForm.ftl">
<@m.table rows=partneractInfos.list cols=["activityId","partnerId","partnerName","initValue","totalGain","totalUse","prePayLeft","totalCount","returnFlag"]; r><a href="view.do?id=${r.activityId}&actid=${r.partnerId}">view</a></@m.table>
<@m.pager page=partneractInfos url="applylist.do"/>
</@m.page>
