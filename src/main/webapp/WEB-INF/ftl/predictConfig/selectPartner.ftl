<@m.page title="selectPartner">
<form action="selectPartner.do" method="get">name <input name="name"> <input type="hidden" name="rowsize" value="20"><input type="hidden" name="pageno" value="1"> <input type="submit" value="Query"></form>
</@m.page>
