<@m.page title="allot add">
<form method="post" action="add.do" enctype="multipart/form-data">
<p>allotName <input name="allotName"></p>
<p>allotType <select name="allotType"><option>applyer</option><option>area</option><option>bigArea</option></select></p>
<p>startDate <input name="startDate"> endDate <input name="endDate"> showQuantity <input name="showQuantity"></p>
<p>partner or region, product no, quota (xls) <input type="file" name="mediaFile"></p>
<input type="submit" value="OK"></form>
</@m.page>
