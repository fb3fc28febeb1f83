<@m.page title="competitions">
<p><a href="add.do">add</a></p>
<@m.grid rows=page.list cols=["bigArea","province","city","channelId","startDate","endDate","state"] links={"look":"look.do","edit":"edit.do","submit":"del2.do","del":"del.do"}/>
<@m.pager page=page url="list.do"/>
</@m.page>
