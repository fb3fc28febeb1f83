<@m.page title="${(qyAllot.allotName)!}">
<p><code>${allotRegionRowVos!}</code></p>
<@m.form action="allotPartner.do" fields=["allotId","allotRegionRowVos"] obj={"allotId":condition.allotId!""} json=true/>
<p>allotRegionRowVos: [{"parentId":"(row id)","partnerId":"","productId":"","partnerQuotaNumber":1}]</p>
<form method="post" action="importData.do" enctype="multipart/form-data"><input type="hidden" name="allotId" value="${condition.allotId!}"><input type="hidden" name="bigAreaId" value="${bigAreaId!}"><input type="hidden" name="areaId" value="${areaId!}"><input type="file" name="file"> <input type="submit" value="importData"></form>
</@m.page>
