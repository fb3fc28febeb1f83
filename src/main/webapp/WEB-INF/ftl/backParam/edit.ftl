<@m.page title="back param">
<@m.form action="editPicture.do" multipart=true obj=backParam fields=["id","code","newCode","color"]><p><input type="file" name="file"></p></@m.form>
</@m.page>
