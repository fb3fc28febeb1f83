<@m.page title="batchEditPersonTarget">
<p><a href="getPersonTargetPage.do">getPersonTargetPage</a> <a href="getTargetPageByPerson.do">getTargetPageByPerson</a></p>
<@m.jsonform action="editPersonTarget.do">
delIds <input name="delIds">
targetList <textarea data-json name="targetList" cols="80" rows="4">[{"objectId":"","type":"","year":<#list years! as y><#if y?is_first>${y?c}</#if></#list>,"m1":0,"m2":0,"m3":0,"m4":0,"m5":0,"m6":0,"m7":0,"m8":0,"m9":0,"m10":0,"m11":0,"m12":0}]</textarea>
</@m.jsonform>
</@m.page>
