<@m.page title="ability add">
<@m.jsonform action="add.do">
year <input name="year">
<input type="hidden" name="delIds" value=",">
abilityList <textarea name="abilityList" data-json cols="80" rows="4"><#if abilitys == "[]">[{"prototype":"","unit":"","rate":100,"use":"Y"}]<#else>${abilitys}</#if></textarea>
</@m.jsonform>
</@m.page>
