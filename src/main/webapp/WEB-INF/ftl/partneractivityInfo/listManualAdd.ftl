<@m.page title="partnerActInfo manual">
<#include "/partneractivityInfo/actInfoForm.ftl">
<p><a href="manualAddExcel.do">import</a></p>
<@m.table rows=partneractInfos.list cols=["activityId","partnerId","changeValue","operator","createDate"]; r></@m.table>
<@m.pager page=partneractInfos url="listManualAdd.do"/>
</@m.page>
