<@m.page title="shop audit">
<@m.grid rows=[shop] cols=["shopNumber","shopName","shopType","outerClientNo","addressDetails","applyType","approveState"]/>
<p>salesman ${saleManName!}</p><p>addresses ${addresses!}</p><p>contacts ${contacts!}</p>
<form method="post" action="audit.do"><input type="hidden" name="id" value="${shop.id!}"><input type="hidden" name="applyType" value="${shop.applyType!}">
approveState <select name="approveState"><option value="2">pass</option><option value="3">not pass</option></select> opinion <input name="opinion"> <input type="submit" value="Audit"></form>
</@m.page>
