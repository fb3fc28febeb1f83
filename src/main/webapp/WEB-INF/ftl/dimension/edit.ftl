<@m.page title="dimension">
<@m.form action="update.do" fields=["id","codeNo","state","creatDate","area","company","dTypes","theme","tradeName","telephone","qq","endDate","aLong","aWidth","aHeight","aComment","bLong","bWidth","bArea","standards","sLong","sWidth","sHeight","arks","arkHeight","doorHeads","hangings","ceilings","cHeight","cComment","oComment"] obj=dimension multipart=true submit="保存"><p>fileId <input name="fileId" value=""> file <input type="file" name="file"></p></@m.form>
<@m.grid rows=shoppeApplyFile![] cols=["id","fileName","suffix","path"]/>
<a href="list.do">&lt;</a>
</@m.page>
