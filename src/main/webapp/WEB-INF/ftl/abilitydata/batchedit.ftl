<@m.page title="abilitydata batchedit">
<form action="editAbility.do" method="get">year <input name="year"> pageno <input name="pageno" value="1"> <input type="submit" value="Query"></form>
<@m.jsonform action="editAbility.do">
delIds <input name="delIds" value=",">
abilityData <textarea name="abilityData" data-json cols="80" rows="4">[{"id":"","applyerId":"","abilityId":"","year":"","value":0}]</textarea>
</@m.jsonform>
</@m.page>
