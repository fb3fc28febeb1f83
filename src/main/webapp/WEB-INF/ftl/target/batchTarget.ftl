<@m.page title="batchEditCustomerTarget">
<p><a href="getCustomerTargetPage.do">getCustomerTargetPage</a></p>
<form action="getTargetRate.do" method="post">year <input name="year"> channelType <input name="channelType"> targetType <input name="targetType"> all <input name="all"> <input type="submit" value="getTargetRate"></form>
<@m.jsonform action="editTarget.do">
delIds <input name="delIds">
targetList <textarea data-json name="targetList" cols="80" rows="4">[{"objectId":"","type":"","year":<#list years! as y><#if y?is_first>${y?c}</#if></#list>,"m1":0,"m2":0,"m3":0,"m4":0,"m5":0,"m6":0,"m7":0,"m8":0,"m9":0,"m10":0,"m11":0,"m12":0}]</textarea>
</@m.jsonform>
</@m.page>
