<@m.page title="public pool">
<@m.jsonform action="add.do">
<p>name <input name="name"></p><p>ratio <input name="ratio"></p>
<p>partnerJson (allotId, allotName, allotType) <input name="partnerJson" value='[]'></p>
</@m.jsonform>
<form action="partnerImport.do" method="post" enctype="multipart/form-data"><input type="file" name="uploadfile_2"> <input type="submit" value="Import partners"></form>
<p><a href="partnerTree.do">partners</a></p>
</@m.page>
