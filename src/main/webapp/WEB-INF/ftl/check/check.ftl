<@m.page title="check ${partnerName!}">
<@m.form action="check.do" fields=["id","checkvouchId","storageId","remark","submitType"] obj=checkVouch json=true>
<p>submitType: save, first, second, ok, close</p>
<p>checkVouchItems (productId, productName, realityQuantity, differenceQuantity, id) <textarea name="checkVouchItems" cols="100" rows="4">${checkVouchItemItems!"[]"}</textarea></p>
</@m.form>
<p><a href="list.do">list</a></p>
</@m.page>
