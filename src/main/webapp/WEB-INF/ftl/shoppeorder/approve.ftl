<@m.page title="shoppeOrder approve">
<#assign o=orderApply>
<p>no ${o.no!} · applyer ${o.applyerName!} · state ${o.state!} · contract ${(contract.pactNo)!}</p>
<@m.form action="approve.do" fields=["id","no","applyerId","supplierId","contacts","phone","orderContacts","orderPhone","shippingAddress","purchaseNo","salesman","totalMoney","remainMoney","remark"] obj=o json=true>
<p>giftDiscountMoney <input name="giftDiscountMoney" value="${m.cell(o.giftDiscountMoney!0)}"> discountMoney <input name="discountMoney" value="${m.cell(o.discountMoney!0)}"></p>
<p>shoppeOrderItems <input name="shoppeOrderItems" data-json size="80" value="${orderApplyItems?html}"></p>
<p><select name="pass"><option value="true">pass</option><option value="false">refuse</option></select></p>
</@m.form>
</@m.page>
