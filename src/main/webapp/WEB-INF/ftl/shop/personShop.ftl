<@m.page title="person shops">
<form action="personShopExcel.do">empNo <input name="empNo"> fullName <input name="fullName"> <input type="submit" value="Excel"></form>
</@m.page>
