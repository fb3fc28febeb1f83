<@m.page title="license">
<form action="licenseList.do">name <input name="name" value="${condition.name!}"> <input type="submit" value="Search"></form>
<p><a href="toUpload.do?type=license">upload</a> <a href="viewMorList.do?type=license">more</a></p>
<@m.grid rows=page.list cols=["enclosureName","enclosureType","createDt"] links={"download":"downLoad.do","preview":"previewImage.do","del":"del.do?type=license&id="}/>
<@m.pager page=page url="licenseList.do"/>
</@m.page>
