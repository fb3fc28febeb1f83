<#include "/product/rows.ftl">
<@m.page title="safety stock of ${partnerNum!} ${partnerName!}">
<@rows list=partners.list cols=["0.no","0.name","1.id","1.stockAvg","1.radixMin","1.radixMax","1.stockMin","1.stockMax","1.startDt","1.invalidDt","1.isLimit"]; p, r><a href="adjustProductDel.do?applyerId=${partnerId!}&productId=${p.id!}&url=redirect:/product/safetyStockPartnerRadix.do">cancel</a></@rows>
<@m.pager page=partners url="adjustProduct.do?applyerId=${partnerId!}"/>
<form action="radixAdjust.do" method="post">id <input name="id"> stockAvg <input name="stockAvg"> radixMin <input name="radixMin"> radixMax <input name="radixMax"> startDt <input type="date" name="startDt"> invalidDt <input type="date" name="invalidDt"> isLimit <input name="isLimit"> <input type="submit" value="radixAdjust"></form>
<form action="radixAdjustAll.do" method="post"><input type="hidden" name="partnerId" value="${partnerId!}">radixMin <input name="partnerProducts[0].radixMin"> radixMax <input name="partnerProducts[0].radixMax"> startDt <input type="date" name="partnerProducts[0].startDt"> invalidDt <input type="date" name="partnerProducts[0].invalidDt"> isLimit <input name="partnerProducts[0].isLimit"> <input type="submit" value="radixAdjustAll"></form>
<p><a href="safetyStockPartnerRadix.do">partners</a></p>
</@m.page>
