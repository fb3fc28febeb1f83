<@m.page title="priceAdjust edit">
<@m.form action="edit.do" fields=["id","adjustmentName","delIds"] obj=master json=true>
<p>prAdjdetailList (id, applyerId, productId, numberFrom, numberTo, price, disCount, markUp, startDate, endDate, remark) <textarea name="prAdjdetailList" cols="100" rows="4">[]</textarea></p>
</@m.form>
<@m.jsonTable url="getPrAdjdetails.do?id=${master.id}&pageno=1&rowsize=100" fields=[] cols=["id","applyerName","productName","numberFrom","numberTo","price","disCount","markUp","startDate","endDate"]/>
<p><a href="list.do">list</a></p>
</@m.page>
