<@m.page title="selectProduct">
<form action="selectProduct.do" method="get">prodname <input name="prodname"> <input type="hidden" name="rowsize" value="20"><input type="hidden" name="pageno" value="1"> <input type="submit" value="Query"></form>
</@m.page>
