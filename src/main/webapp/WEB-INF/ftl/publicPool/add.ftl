<@m.page title="public pool">
<@m.form action="add.do" json=true fields=["name","ratio"]>
<p>partnerJson (allotId, allotName, allotType) <input name="partnerJson" value='[]'></p>
</@m.form>
<form action="partnerImport.do" method="post" enctype="multipart/form-data"><input type="file" name="uploadfile_2"> <input type="submit" value="Import partners"></form>
<p><a href="partnerTree.do">partners</a></p>
</@m.page>
