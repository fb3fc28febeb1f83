<@m.page title="ability edit">
<form action="edit.do" method="get">returnYear <input name="returnYear" value="${(con.year?c)!}"> <input type="submit" value="Query"></form>
<@m.jsonform action="update.do">
year <input name="year" value="${(con.year?c)!}">
delIds <input name="delIds" value=",">
abilityList <textarea name="abilityList" data-json cols="80" rows="6">${abilitys}</textarea>
</@m.jsonform>
</@m.page>
