<@m.page title="Import rule controls">
<p>A workbook whose first sheet holds, from its second row: customer code, the amounts of months 1 to 12, start date, end date.</p>
<#list ["upload.do","upload2.do"] as a>
<form method="post" action="${a}" enctype="multipart/form-data"><input type="hidden" name="id" value="${id!}">
controlContent <input name="controlContent" value="MON_AMT_HIGH"> locusOfControl <input name="locusOfControl"> year <input name="year"> <input type="file" name="file"> <input type="submit" value="Import (${a})"></form>
</#list>
<p><a href="list.do">Rule controls</a></p>
</@m.page>
