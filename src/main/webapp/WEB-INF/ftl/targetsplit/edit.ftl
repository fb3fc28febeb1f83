<@m.page title="targetsplit edit">
<form action="edit.do" method="get"><input type="hidden" name="partnerId" value="${con.partnerId!}">returnYear <input name="returnYear" value="${con.year!}"> <input type="submit" value="Year"></form>
<@m.jsonform action="edit.do">
<input type="hidden" name="partnerId" value="${con.partnerId!}"><input type="hidden" name="orgId" value="${con.orgId!}">
year <input name="year" value="${con.year!}"> delIds <input name="delIds"><br>
splitList <textarea data-json name="splitList" cols="100" rows="6"><#if splitList == "[]">[{"type":"","userId":"","partnerId":"${con.partnerId!}","year":"${con.year!}","m1":0,"m2":0,"m3":0,"m4":0,"m5":0,"m6":0,"m7":0,"m8":0,"m9":0,"m10":0,"m11":0,"m12":0}]<#else>${splitList}</#if></textarea>
</@m.jsonform>
<p><a href="list.do">list</a></p>
</@m.page>
