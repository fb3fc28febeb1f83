<@m.page title="${productName!}">
<@m.grid rows=fileList cols=["enclosureName","enclosureType"] links={"download":"downLoad.do","preview":"previewImage.do","del":"del.do?type=product&paramsId=${paramsId!}&id="}/>
<p><a href="toUpload.do?type=product&paramsId=${paramsId!}">upload</a></p>
</@m.page>
