<@m.page title="checkVouch ${partnerName!}">
<@m.form action="apply.do" fields=["id","checkvouchId","storageId","checkVouchDate","remark"] obj=checkVouch json=true>
<p>checkVouchItems (productId, productName, realityQuantity, differenceQuantity) <textarea name="checkVouchItems" cols="100" rows="4">${checkVouchItemItems!"[]"}</textarea></p>
</@m.form>
<p><a href="list.do">list</a></p>
</@m.page>
