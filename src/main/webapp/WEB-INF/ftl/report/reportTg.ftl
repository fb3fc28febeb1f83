<@m.page title=title?has_content?then(title, "targets")>
<form action="targetByMonth.do" method="post">year <input name="year" value="${condition.year!}"> month <input name="month" value="${condition.month!}"> targetType <input name="targetType" value="${condition.targetType!}"> <input type="submit" value="Query"></form>
<form action="salLists.do" method="post"><input type="hidden" name="year" value="${condition.year!}"><input type="hidden" name="month" value="${condition.month!}"><input type="hidden" name="targetType" value="${condition.targetType!}"> step <input name="step" value="${condition.step!'1'}"> channelId <input name="channelId" value="${condition.channelId!}"> objectId <input name="objectId" value="${condition.objectId!}"> <input type="submit" value="Drill down"></form>
<p>${title!} ${unit!}</p>
<table><tr><th></th><td>${salesmanX!}</td></tr><tr><th>target</th><td>${target!}</td></tr><tr><th>done</th><td>${targetd!}</td></tr><tr><th>%</th><td>${targetp!}</td></tr><tr><th>ids</th><td>${objectIds!}</td></tr></table>
<p>${bottom!} ${phone!}</p>
</@m.page>
