<@m.page title="member shops">
<form action="membershop.do" method="post">startDate <input name="startDate" value="${m.cell(condition.startDate!)}"> endDate <input name="endDate" value="${m.cell(condition.endDate!)}"> storeCode <input name="storeCode" value="${condition.storeCode!}"> storeName <input name="storeName" value="${condition.storeName!}"> pertnerCode_1 <input name="pertnerCode_1" value="${condition.pertnerCode_1!}"> trueorflase <input name="trueorflase" value="${condition.trueorflase!}"> <input type="submit" value="Query"></form>
<#if memberShop??>
<p><a href="contractListExcel.do?startDate=${m.cell(condition.startDate!)}&endDate=${m.cell(condition.endDate!)}">Excel</a></p>
<@m.table rows=memberShop.list cols=["storeCode","storeName","pertnerName_1","pertnerName_2","pertnerName_3","bigareaName","areaName","city","managerName","memberTelphone","memberCount","productPoints","giftPoints","firstDate"]; r></@m.table>
<@m.pager page=memberShop url="membershop.do?startDate=${m.cell(condition.startDate!)}&endDate=${m.cell(condition.endDate!)}"/>
</#if>
</@m.page>
