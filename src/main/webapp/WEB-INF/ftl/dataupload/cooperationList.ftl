<@m.page title="cooperation">
<form action="cooperationList.do">name <input name="name" value="${condition.name!}"> <input type="submit" value="Search"></form>
<p><a href="toUpload.do?type=cooperation">upload</a> <a href="viewMorList.do?type=cooperation">more</a></p>
<@m.grid rows=page.list cols=["enclosureName","enclosureType","createDt"] links={"download":"downLoad.do","preview":"previewImage.do","del":"del.do?type=cooperation&id="}/>
<@m.pager page=page url="cooperationList.do"/>
</@m.page>
