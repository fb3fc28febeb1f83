<@m.page title="back param upload">
<@m.form action="uploadPicture.do" multipart=true fields=["code","color"]><p><input type="file" name="file"></p></@m.form>
</@m.page>
