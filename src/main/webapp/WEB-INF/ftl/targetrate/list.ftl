<@m.page title="targetrate">
<form action="list.do" method="get">returnYear <select name="returnYear"><#list args as y><option<#if y == con.year> selected</#if>>${y?c}</option></#list></select> <input type="submit" value="Query"></form>
<@m.jsonform action="edit.do">
year <input name="year" value="${con.year?c}"> delIds <input name="delIds"><br>
targetRates <textarea data-json name="targetRates" cols="100" rows="6"><#if TargetRateS == "[]">[{"saleChannel":"","target":"","m1":0,"m2":0,"m3":0,"m4":0,"m5":0,"m6":0,"m7":0,"m8":0,"m9":0,"m10":0,"m11":0,"m12":0}]<#else>${TargetRateS}</#if></textarea>
</@m.jsonform>
</@m.page>
