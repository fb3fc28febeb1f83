<@m.page title="adjust stock">
<form action="applys.do" method="post">adjustNumber <input name="adjustNumber" value="${(condition.adjustNumber)!}"> state <select name="state"><option></option><option>0</option><option>1</option></select> <input type="submit" value="Query"></form>
<p><a href="batch.do">add</a></p><form action="apply.do" method="post" enctype="multipart/form-data">adjustNumber <input name="adjustNumber" oninput="this.form.elements.namedItem('id').value=this.value"><input type="hidden" name="id"> remark <input name="remark"> <input type="file" name="uploadfile_1"> <input type="submit" value="Import"></form><form action="intoExcel.do" method="post" enctype="multipart/form-data">workbook <input type="file" name="uploadfile_1"> <input type="submit" value="Read"></form>
<@m.table rows=page.list cols=["adjustNumber","adjustType","storageId","state","fileName","remark","createDt"]; r><a href="view.do?adjustNumber=${r.adjustNumber!}">view</a> <a href="audit.do?id=${r.adjustNumber!}">audit</a> <a href="del.do?id=${r.adjustNumber!}">del</a></@m.table>
<@m.pager page=page url="applys.do?adjustNumber=${(condition.adjustNumber)!}"/>
</@m.page>
