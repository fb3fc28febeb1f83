<@m.page title="annualPredict ${pageType}">
<p>${apply.no!} ${apply.predictYear!} state ${apply.state!}</p>
<#if pageType != "view">
<form action="intoExcel.do" method="post" enctype="multipart/form-data"><input type="hidden" name="id" value="${apply.id!}"><input type="hidden" name="no" value="${apply.no!}"><input type="hidden" name="state" value="${apply.state!}">
predictYear <input name="predictYear" value="${apply.predictYear!}"> mediaFile (productNo, jan..dec) <input type="file" name="mediaFile"> <input type="submit" value="intoExcel"></form>
<#if apply.id??><@m.jsonform action="apply.do"><#list ["id","no","orgId","creator"] as f><input type="hidden" name="${f}" value="${apply[f]!}"></#list><input type="hidden" name="createDate" value="${(apply.createDate?long?c)!}"> predictYear <input name="predictYear" value="${apply.predictYear!}"></@m.jsonform></#if>
</#if>
<#if apply.id??><p><a href="getPredictItems.do?applyId=${apply.id}&page=1">getPredictItems</a></p></#if>
<p><a href="applys.do">applys</a></p>
</@m.page>
