<@m.page title="my warning add">
<form action="mySave.do" method="post"><input type="hidden" name="id" value="${p.id}">${p.name!}
expireDate <select name="expireDate"><#list dts as d><option value="${d.name}">${d.val}</option></#list></select> <input type="submit" value="Save"></form>
<p><a href="myList.do">list</a></p>
</@m.page>
