<@m.page title="check ${partnerName!}">
<@m.form action="check.do" fields=["id","checkvouchId","storageId","adjustNumber","remark","submitType"] obj=checkVouch json=true>
<#-- The handler saves the whole row: what the form doesn't show is posted as kept (dates as their milliseconds). -->
<#list ["checkvouchFlag","firstSnapshootPerson","secondSnapshootPerson","closePerson","name","type","createdBy","lastUpdBy","modificationNum","conflictId","dbLastUpdSrc"] as f><input type="hidden" name="${f}" value="${m.cell(checkVouch[f]!)?html}"></#list>
<#list ["firstSnapshoot","secondSnapshoot","closeDate","checkVouchDate","onWayTime","created","lastUpd","dbLastUpd"] as f><input type="hidden" name="${f}" value="${(checkVouch[f]?long?c)!}"></#list>
<p>submitType: save, first, second, ok, close</p>
<p>checkVouchItems (productId, productName, realityQuantity, differenceQuantity, id) <textarea name="checkVouchItems" cols="100" rows="4">${checkVouchItemItems!"[]"}</textarea></p>
</@m.form>
<p><a href="list.do">list</a></p>
</@m.page>
