<@m.page title="findIntRebatemg">
<form action="findIntRebatemg.do">supplierId <input name="supplierId"> <input type="submit" value="查询"></form>
<p>PRODUCT ${cp_sum} ${sum_product} / ${ky_sum_product} · GIFT ${zp_sum} ${sum_gift} / ${ky_sum_gift} · FULL ${qp_sum} ${sum_all} / ${ky_sum_all}</p>
<@m.grid rows=its cols=["producttype","rebateMoney","withheldMoney"]/>
</@m.page>
