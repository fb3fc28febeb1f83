<@m.page title="monthly">
<form action="monthlyExcel.do" method="post"><input type="submit" value="Excel"></form>
<form action="contractListExcels.do"><input type="hidden" name="formSign" value="2"> name <input name="name"> <input type="submit" value="Shops excel"></form>
</@m.page>
