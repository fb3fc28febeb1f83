<@m.page title="targetdatae batchedit">
<form action="editTarget.do" method="get">year <input name="year"> pageno <input name="pageno" value="1"><input type="hidden" name="rowsize" value="20"> <input type="submit" value="Query"></form>
<@m.jsonform action="editTarget.do">
delIds <input name="delIds">
targetDatae <textarea data-json name="targetDatae" cols="80" rows="4">[{"id":"","m1":0}]</textarea>
</@m.jsonform>
</@m.page>
