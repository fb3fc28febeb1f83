<@m.page title="Customer">
<table><#list ["applyerCode","applyerName","supplierName","partnerChnlType","bigAreaCode","areaCode","startdate","enddate","creditLevelCode","partnerLevelCode"] as f><tr><th>${f}</th><td>${m.cell(cm[f]!)}</td></tr></#list></table>
<p><a href="javascript:history.back()">&lt;</a></p>
</@m.page>
