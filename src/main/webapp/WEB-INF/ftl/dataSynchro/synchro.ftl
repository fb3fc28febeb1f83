<@m.page title="Failed synchronisations">
<p><a href="batchSynchro.do">Run all again</a></p>
<@m.grid rows=page.list cols=["urlType","urlParent","urlParam","urlError","createDt"] links={"Run again":"synchro.do","Delete":"del.do"}/>
<@m.pager page=page url="list.do"/>
</@m.page>
