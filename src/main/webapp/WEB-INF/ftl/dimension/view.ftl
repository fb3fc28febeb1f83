<@m.page title="dimension">
<@m.grid rows=[dimension] cols=["codeNo","state","creatDate","area","company","dTypes","theme","tradeName","telephone","qq","endDate","aLong","aWidth","aHeight","aComment","bLong","bWidth","bArea","standards","sLong","sWidth","sHeight","arks","arkHeight","doorHeads","hangings","ceilings","cHeight","cComment","oComment"]/>
<@m.grid rows=shoppeApplyFile![] cols=["fileName","suffix","path"]/>
<@m.grid rows=oaFile![] cols=["fileName","suffix","path"]/>
<a href="list.do">&lt;</a>
</@m.page>
