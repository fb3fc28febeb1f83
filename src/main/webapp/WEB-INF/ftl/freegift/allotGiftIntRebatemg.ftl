<@m.page title="Allot the rebate area to customers">
<p>${rebateArea.areaId!} ${rebateArea.yearmonth!}: ${m.cell(rebateArea.amount!)} (allotted ${m.cell(rebateArea.allotAmount!)})</p>
<p>giftIntRebatemgList: a JSON list of {id, customerId, amount}; delIds: ids to delete, comma separated</p>
<@m.form action="allotRebatearea.do" fields=["giftRegionIntrebatemgId","giftIntRebatemgList","delIds"] obj={"giftRegionIntrebatemgId":giftRegionIntrebatemgId,"giftIntRebatemgList":list} json=true/>
<p><a href="rebateareaList.do">Rebate areas</a></p>
</@m.page>
