<@m.page title="public pool">
<@m.jsonform action="update.do">
<input type="hidden" name="rowId" value="${publicPool.rowId!}"><p>code ${publicPool.code!}</p>
<p>name <input name="name" value="${publicPool.name!}"></p><p>ratio <input name="ratio" value="${m.cell(publicPool.ratio!)}"></p>
<p>partnerJson (allotId, allotName, allotType) <input name="partnerJson" value="${(partnerList!"[]")?html}"></p>
</@m.jsonform>
</@m.page>
