<@m.page title="criterion">
<form action="criterionList.do">name <input name="name" value="${condition.name!}"> <input type="submit" value="Search"></form>
<p><a href="toUpload.do?type=criterion">upload</a> <a href="viewMorList.do?type=criterion">more</a></p>
<@m.grid rows=page.list cols=["enclosureName","enclosureType","createDt"] links={"download":"downLoad.do","preview":"previewImage.do","del":"del.do?type=criterion&id="}/>
<@m.pager page=page url="criterionList.do"/>
</@m.page>
