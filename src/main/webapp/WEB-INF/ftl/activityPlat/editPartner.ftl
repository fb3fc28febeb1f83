<@m.page title="activity partners">
<form action="editPartner.do" method="post"><input type="hidden" name="code" value="${act.code!}">
<p>partnerJson <textarea name="partnerJson" cols="80" rows="4">${act.partnerJson!}</textarea></p>
<p><input type="submit" value="Save"></p></form>
<form action="partnerImport.do" method="post" enctype="multipart/form-data">partners <input type="file" name="uploadfile_2"> <input type="submit" value="Import"></form>
</@m.page>
