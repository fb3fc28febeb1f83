<@m.page title="Employee">
<@m.form action="editAjax.do" fields=["id","account","name"] obj=employee multipart=true><p>mypicture <input type="file" name="mypicture"></p></@m.form>
</@m.page>
