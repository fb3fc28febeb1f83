<@m.page title="${productName!}">
<@m.grid rows=fileList cols=["enclosureName","enclosureType"] links={"download":"downLoad.do","preview":"previewImage.do"}/>
</@m.page>
