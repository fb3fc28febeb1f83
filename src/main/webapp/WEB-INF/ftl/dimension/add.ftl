<@m.page title="dimension">
<p>${em.name} ${date?date} ${(customer.name)!} ${(contact.name)!}</p>
<@m.form action="add.do" fields=["id","area","company","dTypes","theme","tradeName","telephone","qq","endDate","aLong","aWidth","aHeight","aComment","bLong","bWidth","bArea","standards","sLong","sWidth","sHeight","arks","arkHeight","doorHeads","hangings","ceilings","cHeight","cComment","oComment"] obj=dimension multipart=true submit="提交"><input type="hidden" name="creatDate" value="${date?string("yyyy-MM-dd")}"><p>state <select name="state"><option value="0">草稿</option><option value="8">提交OA</option></select></p><p>fileId <input name="fileId" value=""> file <input type="file" name="file"></p></@m.form>
<a href="list.do">&lt;</a>
</@m.page>
