<@m.page title="checkVouch">
<form action="list.do" method="post">checkvouchId <input name="checkvouchId"> <input type="submit" value="Query"></form>
<p><a href="apply.do">add</a> <a href="importExcel.do">import</a></p>
<@m.table rows=page.list cols=["checkvouchId","storageId","checkvouchFlag","checkVouchDate","remark"]; r><a href="view.do?checkvouchId=${r.checkvouchId!}">view</a></@m.table>
<@m.pager page=page url="list.do"/>
</@m.page>
