<@m.page title="shoppeOrder apply">
<#assign o=orderApply>
<p>contract ${(contract.pactNo)!}</p>
<@m.form action="apply.do" fields=["id","supplierId","contractNo","orderContacts","orderPhone","shippingAddress","remark"] obj=o json=true>
<p>giftDiscountMoney <input name="giftDiscountMoney" value="${m.cell(o.giftDiscountMoney!0)}"> discountMoney <input name="discountMoney" value="${m.cell(o.discountMoney!0)}"></p>
<p>shoppeOrderItems <input name="shoppeOrderItems" data-json size="80" value="${orderApplyItems?html}"> (a JSON list of {productId, no, quantity, actQuantity, price})</p>
<p><input type="hidden" name="state" value="${o.state!"0"}"><select name="toApprove"><option value="false">draft</option><option value="true">submit</option></select></p>
</@m.form>
</@m.page>
