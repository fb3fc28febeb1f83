<@m.page title="Channel">
<table><#list ["name","department","startDt","endDt"] as f><tr><th>${f}</th><td>${m.cell(channelType[f]!)}</td></tr></#list></table>
<p><a href="edit.do?id=${channelType.id}">Edit</a> <a href="list.do">Channels</a></p>
</@m.page>
