<@m.page title="${nTitle!}">
<@m.grid rows=page.list cols=["enclosureName","enclosureType","createDt"] links={"download":"downLoad.do","preview":"previewImage.do"}/>
<@m.pager page=page url="viewMorList.do?type=${condition.type!}"/>
</@m.page>
