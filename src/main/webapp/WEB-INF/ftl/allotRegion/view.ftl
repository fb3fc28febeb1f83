<@m.page title="${(qyAllot.allotName)!}">
<form action="view.do"><input type="hidden" name="allotId" value="${condition.allotId!}"><input type="hidden" name="bigAreaId" value="${bigAreaId!}"><input type="hidden" name="areaId" value="${areaId!}"> applyerId <input name="applyerId" value="${condition.applyerId!}"> productId <input name="productId" value="${condition.productId!}"> <input type="submit" value="查询"></form>
<p><a href="excel.do?allotId=${condition.allotId!}&bigAreaId=${bigAreaId!}&areaId=${areaId!}">Excel</a></p>
<p><code>${allotRegionRowVos!}</code></p>
</@m.page>
