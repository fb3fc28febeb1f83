<@m.page title="uploadEmployeeMatchCustomer">
<form action="uploadEmployeeMatchCustomer.do" method="post" enctype="multipart/form-data"><#if "uploadEmployeeMatchCustomer" != "uploadEmployeeMatchCustomer">year <input name="year"> </#if>file <input type="file" name="target"> <input type="submit" value="Import"></form>
<#if "uploadEmployeeMatchCustomer" == "uploadTarget"><form action="exportTemplet.do" method="get">targetType <select name="targetType"><option>SAL_TARGET</option><option>COL_TARGET</option><option>WEB_TARGET</option></select> <input type="submit" value="Template"></form></#if>
</@m.page>
