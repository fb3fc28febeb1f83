<@m.page title="priceAdjust add">
<@m.form action="save.do" fields=["adjustmentName"] obj=master json=true>
<p>prAdjdetailList (applyerId, productId, numberFrom, numberTo, price, disCount, markUp, startDate, endDate, remark) <textarea name="prAdjdetailList" cols="100" rows="4">${detail!"[]"}</textarea></p>
</@m.form>
<p><a href="list.do">list</a></p>
</@m.page>
